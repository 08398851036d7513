-- 分录类的宽表列多：按列宽上限估算的行长超过InnoDB页内上限，建表不按严格模式拒绝(实际行长远小于上限)
SET SESSION innodb_strict_mode = OFF;

CREATE TABLE IF NOT EXISTS gl_system (
    seq_no               VARCHAR(10)  NOT NULL,
    company              VARCHAR(20),
    last_run_date        DATE,
    run_date             DATE,
    next_run_date        DATE,
    period_no            VARCHAR(10),
    base_ccy             VARCHAR(3),
    default_branch       VARCHAR(20),
    profit_center        VARCHAR(20),
    batch_finished_flag  VARCHAR(1),
    is_check             VARCHAR(1),
    muti_settle_mode     VARCHAR(1),
    reduce_diff_code     VARCHAR(30),
    reduce_diff_off_code VARCHAR(30),
    year_earnings        VARCHAR(30),
    retain_earnings      VARCHAR(30),
    susp_asset_acct      VARCHAR(50),
    susp_liab_acct       VARCHAR(50),
    susp_cont_asset      VARCHAR(50),
    susp_cont_liab       VARCHAR(50),
    file_error_flag VARCHAR(1),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_backup_clean_param (
    base_table_name      VARCHAR(64)  NOT NULL,
    hist_table_name      VARCHAR(64),
    class_name           VARCHAR(200),
    field_name           VARCHAR(100),
    segment_size         INT,
    frequency            VARCHAR(10),
    retain_time_limit    VARCHAR(10),
    next_date            DATE,
    backup_type          VARCHAR(2),
    backup_segment_flag  VARCHAR(1),
    backup_segment_id    VARCHAR(100),
    backup_sql_id        VARCHAR(100),
    clean_type           VARCHAR(2),
    clean_segment_flag   VARCHAR(1),
    clean_segment_id     VARCHAR(100),
    clean_sql_id         VARCHAR(100),
    backup_status        VARCHAR(1),
    backup_date          DATE,
    clean_status         VARCHAR(1),
    clean_date           DATE,
    PRIMARY KEY (base_table_name)
);

CREATE TABLE IF NOT EXISTS gl_fm_branch (
    branch                 VARCHAR(20) NOT NULL,
    branch_name            VARCHAR(100),
    accounting_branch_flag VARCHAR(1),
    accounting_branch      VARCHAR(20),
    internal_client        VARCHAR(20),
    parent_branch          VARCHAR(20),
    tran_br_ind            VARCHAR(1),
    company                VARCHAR(20),
    hierarchy              VARCHAR(10),
    profit_center VARCHAR(20),
    PRIMARY KEY (branch)
);

CREATE TABLE IF NOT EXISTS gl_period (
    month              VARCHAR(2) NOT NULL,
    account_check_out  VARCHAR(1),
    PRIMARY KEY (month)
);
CREATE TABLE IF NOT EXISTS gl_post (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    trade_no VARCHAR(50), accounting_date DATE, channel_date DATE, zzx_tax_flag VARCHAR(50), tran_category VARCHAR(50), accounting_no VARCHAR(50), union_ref VARCHAR(50), balance_deal_flag VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_post (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    data_type VARCHAR(50),
    balance_deal_flag VARCHAR(50),
    reversal_seq_no VARCHAR(50),
    rule_no VARCHAR(50),
    trade_no VARCHAR(50),
    accounting_date DATE,
    channel_date DATE,
    reversal_date DATE,
    raise_type VARCHAR(50),
    handle_account_flag VARCHAR(50),
    user_id VARCHAR(50),
    client_type VARCHAR(50),
    acct_client_no VARCHAR(50),
    flat_rate DECIMAL(12,6),
    cust_rate DECIMAL(12,6),
    oth_amount DECIMAL(20,2),
    zzx_tax_flag VARCHAR(50),
    tran_category VARCHAR(50),
    accounting_no VARCHAR(50),
    union_ref VARCHAR(50),
    sum_book_flag VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS mul_bu_post (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    data_type VARCHAR(50),
    balance_deal_flag VARCHAR(50),
    reversal_seq_no VARCHAR(50),
    rule_no VARCHAR(50),
    trade_no VARCHAR(50),
    accounting_date DATE,
    channel_date DATE,
    reversal_date DATE,
    raise_type VARCHAR(50),
    handle_account_flag VARCHAR(50),
    user_id VARCHAR(50),
    client_type VARCHAR(50),
    acct_client_no VARCHAR(50),
    flat_rate DECIMAL(12,6),
    cust_rate DECIMAL(12,6),
    oth_amount DECIMAL(20,2),
    zzx_tax_flag VARCHAR(50),
    tran_category VARCHAR(50),
    accounting_no VARCHAR(50),
    union_ref VARCHAR(50),
    sum_book_flag VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_post_hist (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    data_type VARCHAR(50),
    balance_deal_flag VARCHAR(50),
    reversal_seq_no VARCHAR(50),
    rule_no VARCHAR(50),
    trade_no VARCHAR(50),
    accounting_date DATE,
    channel_date DATE,
    reversal_date DATE,
    raise_type VARCHAR(50),
    handle_account_flag VARCHAR(50),
    user_id VARCHAR(50),
    client_type VARCHAR(50),
    acct_client_no VARCHAR(50),
    flat_rate DECIMAL(12,6),
    cust_rate DECIMAL(12,6),
    oth_amount DECIMAL(20,2),
    zzx_tax_flag VARCHAR(50),
    tran_category VARCHAR(50),
    accounting_no VARCHAR(50),
    union_ref VARCHAR(50),
    sum_book_flag VARCHAR(50),
    backup_date DATE,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_system_settle_post (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    mistake_status VARCHAR(50),
    trade_no VARCHAR(50), accounting_date DATE, channel_date DATE, zzx_tax_flag VARCHAR(50), tran_category VARCHAR(50), accounting_no VARCHAR(50), union_ref VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_error_post_hist (
    index_id BIGINT,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    gl_index_id BIGINT NOT NULL,
    error_desc TEXT,
    batch_no VARCHAR(50),
    trade_no VARCHAR(50), accounting_date DATE, channel_date DATE, zzx_tax_flag VARCHAR(50), tran_category VARCHAR(50), accounting_no VARCHAR(50), union_ref VARCHAR(50),
    balance_deal_flag VARCHAR(50), reversal_flag VARCHAR(50), reversal_seq_no VARCHAR(50), reversal_date DATE, acct_client_no VARCHAR(50), tend_id VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_post_source (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    channel_seq_no VARCHAR(50), busi_prod VARCHAR(50), marketing_prod VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_tran_hist (
    system_id VARCHAR(50) NOT NULL,
    gl_seq_no VARCHAR(50) NOT NULL,
    tran_date DATE NOT NULL,
    index_id BIGINT,
    data_flag VARCHAR(50),
    post_flag VARCHAR(50),
    amount DECIMAL(20,2),
    amt_type VARCHAR(50),
    source_amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    source_accounting_status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    reversal VARCHAR(50),
    reversal_seq_no VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    base_acct_no VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    subject_code VARCHAR(50),
    event_type VARCHAR(50),
    tran_type VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    company VARCHAR(50),
    trade_no VARCHAR(50),
    tax_percent DECIMAL(12,6),
    effect_date DATE,
    send_system VARCHAR(50),
    PRIMARY KEY (gl_seq_no, system_id, tran_date)
);

CREATE TABLE IF NOT EXISTS bs_gl_tran_hist_wipe (
    system_id VARCHAR(50) NOT NULL,
    gl_seq_no VARCHAR(50) NOT NULL,
    tran_date DATE NOT NULL,
    index_id BIGINT,
    data_flag VARCHAR(50),
    post_flag VARCHAR(50),
    amount DECIMAL(20,2),
    amt_type VARCHAR(50),
    source_amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    source_accounting_status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    reversal VARCHAR(50),
    reversal_seq_no VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    base_acct_no VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    subject_code VARCHAR(50),
    event_type VARCHAR(50),
    tran_type VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    company VARCHAR(50),
    trade_no VARCHAR(50),
    tax_percent DECIMAL(12,6),
    wipe_flag VARCHAR(50),
    effect_date DATE,
    send_system VARCHAR(50),
    PRIMARY KEY (gl_seq_no, system_id, tran_date)
);

CREATE TABLE IF NOT EXISTS gl_error_tran_hist (
    system_id VARCHAR(50),
    gl_seq_no VARCHAR(50),
    tran_date DATE,
    index_id BIGINT,
    data_flag VARCHAR(50),
    post_flag VARCHAR(50),
    amount DECIMAL(20,2),
    amt_type VARCHAR(50),
    source_amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    source_accounting_status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    reversal VARCHAR(50),
    reversal_seq_no VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    base_acct_no VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    subject_code VARCHAR(50),
    event_type VARCHAR(50),
    tran_type VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    company VARCHAR(50),
    trade_no VARCHAR(50),
    tax_percent DECIMAL(12,6),
    gl_index_id BIGINT NOT NULL AUTO_INCREMENT,
    error_desc TEXT,
    batch_no VARCHAR(50),
    effect_date DATE,
    send_system VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_error_log (
    error_id BIGINT NOT NULL AUTO_INCREMENT,
    gl_index_id BIGINT,
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    source_module VARCHAR(50),
    source_type VARCHAR(50),
    tran_date DATE,
    effect_date DATE,
    narrative TEXT,
    error_desc TEXT,
    data_flag VARCHAR(50),
    PRIMARY KEY (error_id)
);

CREATE TABLE IF NOT EXISTS gl_ungenpost_hist (
    seq_no VARCHAR(50) NOT NULL,
    system_id VARCHAR(50) NOT NULL,
    tran_date DATE NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    amount DECIMAL(20,2),
    narrative TEXT,
    error_desc TEXT,
    task_run_id VARCHAR(50),
    PRIMARY KEY (seq_no, system_id, tran_date)
);

CREATE TABLE IF NOT EXISTS gl_subject (
    subject_code VARCHAR(50) NOT NULL,
    subject_type VARCHAR(50),
    bspl_type VARCHAR(50),
    gl_type VARCHAR(50),
    system_id VARCHAR(50),
    balance_way VARCHAR(50),
    control_subject VARCHAR(50),
    manual_account VARCHAR(50),
    subject_status VARCHAR(50),
    subject_desc TEXT, od_facility VARCHAR(50),
    PRIMARY KEY (subject_code)
);

CREATE TABLE IF NOT EXISTS gl_source_system_def (
    system_id VARCHAR(50) NOT NULL,
    hist_journal_flag VARCHAR(50),
    date_form VARCHAR(50),
    total_score_check_flag VARCHAR(50),
    time_flag VARCHAR(50),
    timer_status VARCHAR(50),
    PRIMARY KEY (system_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_mapping (
    busi_prod VARCHAR(50) NOT NULL,
    tran_category VARCHAR(50) NOT NULL,
    prod_type VARCHAR(50),
    total_check_type VARCHAR(50),
    PRIMARY KEY (busi_prod, tran_category)
);

CREATE TABLE IF NOT EXISTS gl_prod_accounting (
    prod_type VARCHAR(50) NOT NULL,
    accounting_status VARCHAR(50) NOT NULL,
    business_unit VARCHAR(50),
    gl_code VARCHAR(50),
    settle_gl_code VARCHAR(50),
    PRIMARY KEY (prod_type, accounting_status)
);

CREATE TABLE IF NOT EXISTS gl_flat_plate_param (
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50),
    settle_gl_code VARCHAR(50),
    PRIMARY KEY (ccy)
);

CREATE TABLE IF NOT EXISTS gl_flat_plate_tran (
    seq_no BIGINT NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    tran_date DATE,
    flat_type VARCHAR(50),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_tax_rate_define (
    gl_code VARCHAR(50) NOT NULL,
    tax_rate DECIMAL(12,6),
    tax_gl_code VARCHAR(50),
    tax_rate_type VARCHAR(50),
    PRIMARY KEY (gl_code)
);

CREATE TABLE IF NOT EXISTS bs_gl_tax_post (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    tax_gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    tax_rate DECIMAL(12,6),
    tax_amt DECIMAL(20,2),
    post_date DATE,
    reversal VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_intra_acct (
    internal_key BIGINT NOT NULL,
    base_acct_no VARCHAR(50),
    prod_type VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    int_gl_code VARCHAR(50),
    accr_gl_code VARCHAR(50),
    actual_bal DECIMAL(20,2),
    int_rate DECIMAL(12,6),
    int_accrued DECIMAL(20,2),
    last_accr_date DATE,
    last_cycle_date DATE,
    next_cycle_date DATE,
    last_tran_date DATE,
    cr_int_accrued DECIMAL(20,2),
    dr_int_accrued DECIMAL(20,2),
    PRIMARY KEY (internal_key)
);

CREATE TABLE IF NOT EXISTS gl_intra_acct_para (
    base_acct_no VARCHAR(50) NOT NULL,
    last_tran_date DATE,
    PRIMARY KEY (base_acct_no)
);

CREATE TABLE IF NOT EXISTS gl_intra_acct_monitor (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    base_acct_no VARCHAR(50),
    tran_date DATE,
    tran_amt DECIMAL(20,2),
    narrative TEXT,
    source_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    error_desc TEXT,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_define (
    prod_type VARCHAR(50) NOT NULL,
    attr_key VARCHAR(50) NOT NULL,
    attr_value VARCHAR(50),
    PRIMARY KEY (prod_type, attr_key)
);

CREATE TABLE IF NOT EXISTS gl_tran_hist (
    seq_no BIGINT NOT NULL,
    internal_key BIGINT,
    base_acct_no VARCHAR(50),
    ccy VARCHAR(50),
    branch VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    tran_amt DECIMAL(20,2),
    tran_date DATE,
    narrative TEXT,
    reference VARCHAR(50),
    bal_upd_flag VARCHAR(50),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_intra_lending (
    lending_no VARCHAR(50) NOT NULL,
    lend_branch VARCHAR(50),
    borrow_branch VARCHAR(50),
    ccy VARCHAR(50),
    amount DECIMAL(20,2),
    int_rate DECIMAL(12,6),
    start_date DATE,
    maturity_date DATE,
    accr_int DECIMAL(20,2),
    last_accr_date DATE,
    status VARCHAR(50),
    rec_date DATE,
    PRIMARY KEY (lending_no)
);

CREATE TABLE IF NOT EXISTS gl_mult_group (
    index_id BIGINT NOT NULL,
    task_run_id VARCHAR(50),
    source_branch VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    tran_date DATE,
    un_real VARCHAR(50),
    system_id VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    status VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_post_group (
    index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    system_id VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    un_real VARCHAR(50),
    status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS mul_gl_post_group (
    index_id BIGINT NOT NULL,
    business_unit VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    status VARCHAR(50),
    data_flag VARCHAR(50), narrative TEXT, reference VARCHAR(100), channel_seq_no VARCHAR(100),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_business_unit (
    business_unit VARCHAR(50) NOT NULL,
    business_unit_desc VARCHAR(50),
    company VARCHAR(50),
    business_class VARCHAR(50),
    base_ccy VARCHAR(50),
    convert_type VARCHAR(50),
    PRIMARY KEY (business_unit)
);

CREATE TABLE IF NOT EXISTS gl_business_unit_info (
    business_unit VARCHAR(50) NOT NULL,
    source_ccy VARCHAR(50) NOT NULL,
    PRIMARY KEY (business_unit, source_ccy)
);

CREATE TABLE IF NOT EXISTS gl_company (
    company VARCHAR(50) NOT NULL,
    cny_business_unit VARCHAR(50),
    PRIMARY KEY (company)
);

CREATE TABLE IF NOT EXISTS gl_irl_ccy_rate (
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    rate_type VARCHAR(50) NOT NULL,
    effect_date DATE NOT NULL,
    middle_rate DECIMAL(12,6),
    PRIMARY KEY (branch, ccy, rate_type, effect_date)
);

CREATE TABLE IF NOT EXISTS gl_amount_mapping (
    source_amt_type VARCHAR(50) NOT NULL,
    amt_type VARCHAR(50),
    PRIMARY KEY (source_amt_type)
);

CREATE TABLE IF NOT EXISTS gl_prod_type (
    prod_type VARCHAR(50) NOT NULL,
    acct_balance_flag VARCHAR(50),
    PRIMARY KEY (prod_type)
);

CREATE TABLE IF NOT EXISTS gl_prod_code_mapping (
    amt_type VARCHAR(50) NOT NULL,
    total_check_type VARCHAR(50) NOT NULL,
    accounting_status VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50),
    gl_code_col VARCHAR(50),
    PRIMARY KEY (amt_type, total_check_type, accounting_status)
);

CREATE TABLE IF NOT EXISTS gl_prod_code_post_mapping (
    busi_prod VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    tran_category VARCHAR(50),
    PRIMARY KEY (busi_prod, gl_code)
);

CREATE TABLE IF NOT EXISTS gl_prod_acct_bal (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    profit_center VARCHAR(50),
    amt_type VARCHAR(50),
    company VARCHAR(50),
    send_system VARCHAR(50),
    gl_code VARCHAR(50),
    balance DECIMAL(20,2),
    last_change_date DATE,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_acct_bal_source (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    accounting_branch VARCHAR(50),
    ccy VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    profit_center VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    company VARCHAR(50),
    send_system VARCHAR(50),
    gl_code VARCHAR(50),
    balance DECIMAL(20,2),
    last_change_date DATE,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_acct_bal_error (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    profit_center VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    company VARCHAR(50),
    send_system VARCHAR(50),
    gl_code VARCHAR(50),
    balance DECIMAL(20,2),
    last_change_date DATE,
    error_desc TEXT,
    batch_no VARCHAR(50),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_ledger_acct_bal (
    system_id VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    amt_type VARCHAR(50) NOT NULL,
    accounting_status VARCHAR(50),
    acct_internal_key BIGINT NOT NULL,
    gl_code VARCHAR(50),
    balance DECIMAL(20,2),
    tran_date DATE,
    amt_type_exp VARCHAR(50),
    base_acct_no VARCHAR(50),
    gl_index_id BIGINT,
    company VARCHAR(50),
    union_internal_key VARCHAR(200),
    source_system_id VARCHAR(50),
    file_name VARCHAR(500),
    PRIMARY KEY (system_id, acct_internal_key, amt_type)
);

CREATE TABLE IF NOT EXISTS gl_ledger_post_bal_detail (
    index_id BIGINT NOT NULL,
    acct_internal_key BIGINT,
    task_run_id VARCHAR(50),
    branch VARCHAR(50),
    accounting_branch VARCHAR(50),
    busi_prod VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    amt_type VARCHAR(50),
    system_id VARCHAR(50),
    tran_date DATE,
    base_acct_no VARCHAR(50),
    amount DECIMAL(20,2),
    status VARCHAR(50),
    accounting_status VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    acct_client_no VARCHAR(50),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_file_check (
    seq_no VARCHAR(50) NOT NULL,
    system_id VARCHAR(50),
    file_type VARCHAR(50),
    file_name VARCHAR(500),
    local_file_name VARCHAR(500),
    batch_no VARCHAR(50),
    end_flag VARCHAR(50),
    ok_flag VARCHAR(50),
    tran_date DATE,
    start_date DATE,
    num INT,
    real_num INT,
    ok_file_name VARCHAR(500),
    running_flag VARCHAR(50),
    end_date DATE,
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS bs_file_check_detail (
    gl_index_id BIGINT NOT NULL,
    seq_no VARCHAR(50),
    file_name VARCHAR(500),
    local_file_name VARCHAR(500),
    batch_no VARCHAR(50),
    start_date DATE,
    end_date DATE,
    status VARCHAR(50),
    error_desc TEXT,
    num INT,
    source_file_name VARCHAR(500),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS bs_subject_balance_source (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    company VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    ledger_bal DECIMAL(20,2),
    tran_date DATE,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_subject_balance_check (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    company VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    record_date DATE NOT NULL,
    tran_amt DECIMAL(20,2),
    ac_ledger_bal DECIMAL(20,2),
    ac_last_ledger_bal DECIMAL(20,2),
    ledger_bal DECIMAL(20,2),
    equal_flag VARCHAR(50),
    PRIMARY KEY (index_id, record_date)
);

CREATE TABLE IF NOT EXISTS gl_adjust_rpt_main (
    reference VARCHAR(50) NOT NULL,
    adjust_status VARCHAR(50),
    reversal VARCHAR(50) NOT NULL DEFAULT 'N',
    post_date DATE,
    tran_timestamp VARCHAR(50), channel_seq_no VARCHAR(50), branch VARCHAR(50), ccy VARCHAR(50), tran_amt DECIMAL(20,2), narrative TEXT, system_id VARCHAR(50), group_client VARCHAR(50), reversal_flag VARCHAR(50), reversal_or_maturity DATE, tran_date DATE, adjust_kind VARCHAR(50), cr_no_items INT, cr_amt DECIMAL(20,2), dr_no_items INT, dr_amt DECIMAL(20,2), user_id VARCHAR(50), appr_user_id VARCHAR(50), company VARCHAR(50), project_no VARCHAR(50), period_no VARCHAR(50),
    PRIMARY KEY (reference, reversal)
);

CREATE TABLE IF NOT EXISTS gl_adjust_rpt_detail (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    dr_cr_flag VARCHAR(50),
    tran_amt DECIMAL(20,2),
    group_client VARCHAR(50),
    post_date DATE,
    status VARCHAR(50),
    adjust_status VARCHAR(50),
    reversal VARCHAR(50),
    tran_timestamp VARCHAR(50), channel_seq_no VARCHAR(50), item_no VARCHAR(50), remark TEXT, system_id VARCHAR(50), tran_date DATE, adjust_kind VARCHAR(50), company VARCHAR(50), project_no VARCHAR(50), profit_center VARCHAR(50), acct_seq_no VARCHAR(50), client_no VARCHAR(50), period_no VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_map_system (
    system_id VARCHAR(50) NOT NULL,
    map_system_id VARCHAR(50),
    PRIMARY KEY (system_id)
);

CREATE TABLE IF NOT EXISTS gl_settle_rule (
    settle_type VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    settle_gl_code VARCHAR(50),
    PRIMARY KEY (settle_type, ccy)
);

CREATE TABLE IF NOT EXISTS gl_nogen_rule (
    rule_id VARCHAR(50) NOT NULL,
    rule_exp VARCHAR(50),
    PRIMARY KEY (rule_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_tax_pre_post (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    tax_rate DECIMAL(12,6),
    post_date DATE,
    system_id VARCHAR(50),
    year_end_reversal VARCHAR(10),
    reversal VARCHAR(50),
    taxpayer_code VARCHAR(50),
    status VARCHAR(50),
    data_flag VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_batch_tran (
    batch_no VARCHAR(50) NOT NULL,
    system_id VARCHAR(50),
    tran_date DATE,
    local_file_name VARCHAR(500) NOT NULL,
    local_file_path VARCHAR(500),
    target_down_path VARCHAR(500),
    result_file_path VARCHAR(500),
    result_file_name VARCHAR(500),
    result_file_status VARCHAR(50),
    batch_status VARCHAR(50),
    begin_time VARCHAR(50),
    end_time VARCHAR(50),
    error_desc TEXT,
    narrative TEXT,
    target_down_name VARCHAR(500),
    tran_total_num INT,
    tran_total_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    dr_total_amt DECIMAL(20,2),
    cr_total_amt DECIMAL(20,2),
    tran_code VARCHAR(50),
    PRIMARY KEY (batch_no, local_file_name)
);

CREATE TABLE IF NOT EXISTS gl_batch_header (
    reference VARCHAR(50) NOT NULL,
    system_id VARCHAR(50),
    tran_date DATE,
    status VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    reversal VARCHAR(50),
    PRIMARY KEY (reference)
);

CREATE TABLE IF NOT EXISTS gl_batch_detail (
    reference VARCHAR(50) NOT NULL,
    seq_no VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    tran_amt DECIMAL(20,2),
    check_result VARCHAR(50),
    item_no INT,
    gl_acct_no VARCHAR(50),
    client_no VARCHAR(50),
    acct_seq_no VARCHAR(50),
    company VARCHAR(50),
    profit_center VARCHAR(50),
    post_date DATE,
    value_date DATE,
    narrative TEXT,
    PRIMARY KEY (reference, seq_no)
);

CREATE TABLE IF NOT EXISTS gl_allow_manual_detail (
    seq_no VARCHAR(50) NOT NULL,
    batch_no VARCHAR(50),
    branch VARCHAR(50),
    gl_code VARCHAR(50),
    gl_acct_no VARCHAR(50),
    manual_account_flag VARCHAR(50),
    od_facility VARCHAR(50),
    status VARCHAR(50),
    error_desc TEXT,
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_acct (
    internal_key BIGINT NOT NULL AUTO_INCREMENT,
    gl_acct_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    actual_bal DECIMAL(20,2),
    is_manual VARCHAR(50),
    is_overdraft VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    group_client VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    agg_bal_mtd DECIMAL(20,2),
    mtd_days INT,
    mtd_bal DECIMAL(20,2),
    agg_bal_ytd DECIMAL(20,2),
    ytd_days INT,
    ytd_bal DECIMAL(20,2),
    agg_bal_ctd DECIMAL(20,2),
    ctd_days INT,
    acct_status VARCHAR(1), acct_close_date DATE, acct_open_date DATE, last_change_date DATE, open_tran_date DATE, user_id VARCHAR(50), acct_name VARCHAR(200), manual_account VARCHAR(50), od_facility VARCHAR(50), period_no VARCHAR(50),
    PRIMARY KEY (internal_key)
);

CREATE TABLE IF NOT EXISTS gl_prod_bal (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    gl_code VARCHAR(50),
    company VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_total_check (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    gl_code VARCHAR(50),
    company VARCHAR(50),
    run_date DATE,
    send_system VARCHAR(50),
    gl_balance DECIMAL(20,2),
    acct_balance DECIMAL(20,2),
    equal_flag VARCHAR(50),
    diff_amount DECIMAL(20,2),
    check_flag VARCHAR(50),
    send_flag VARCHAR(50),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_rpt_batch_tran (
    batch_no VARCHAR(50) NOT NULL,
    tran_date DATE,
    report_date DATE,
    report_url VARCHAR(500),
    pack_mode VARCHAR(50),
    batch_status VARCHAR(50),
    local_file_path VARCHAR(500),
    local_file_name VARCHAR(500),
    result_file_path VARCHAR(500),
    result_file_name VARCHAR(500),
    begin_time VARCHAR(50),
    end_time VARCHAR(50),
    error_desc TEXT,
    total_num INT,
    succ_num INT,
    fail_num INT,
    PRIMARY KEY (batch_no)
);

CREATE TABLE IF NOT EXISTS gl_rpt_batch_detail (
    batch_no VARCHAR(50) NOT NULL,
    seq_no VARCHAR(50) NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    export_type VARCHAR(50),
    freq_type VARCHAR(50),
    tab_no VARCHAR(50),
    report_date DATE,
    year_end_flag VARCHAR(50),
    batch_status VARCHAR(50),
    error_desc TEXT,
    PRIMARY KEY (batch_no, seq_no, branch, ccy)
);

CREATE TABLE IF NOT EXISTS gl_rpt_batch_file_detail (
    detail_no BIGINT NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    export_type VARCHAR(50),
    freq_type VARCHAR(50),
    tab_no VARCHAR(50),
    seq_no VARCHAR(50),
    report_date DATE,
    year_end_flag VARCHAR(50),
    export_url VARCHAR(500),
    export_file_name VARCHAR(500),
    file_status VARCHAR(50),
    local_file_path VARCHAR(500),
    local_file_name VARCHAR(500),
    remote_file_path VARCHAR(500),
    remote_file_name VARCHAR(500),
    tran_date DATE,
    tran_timestamp VARCHAR(50),
    error_desc TEXT,
    PRIMARY KEY (detail_no)
);

CREATE TABLE IF NOT EXISTS gl_rpt_define (
    report_id VARCHAR(50) NOT NULL,
    report_name VARCHAR(50),
    PRIMARY KEY (report_id)
);

CREATE TABLE IF NOT EXISTS gl_rpt_freq (
    freq_no VARCHAR(50) NOT NULL,
    freq_desc VARCHAR(50),
    PRIMARY KEY (freq_no)
);

CREATE TABLE IF NOT EXISTS gl_fm_currency (
    ccy VARCHAR(50) NOT NULL,
    ccy_desc VARCHAR(50),
    PRIMARY KEY (ccy)
);

CREATE TABLE IF NOT EXISTS gl_aslipr_info (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_business_situation (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_income_statement (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_profits_statement (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_month_aslipr_info (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_month_situation (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_month_income_stat (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_month_profits_sta (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_aslipr_info (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_business_situation (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_income_stat (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_profits_statement (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_aslipr_info (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_situation (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_income (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_profits (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_unload_aslipr_info (
    seq_no VARCHAR(50) NOT NULL,
    report_date DATE,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50),
    unload_type VARCHAR(50),
    freq_type VARCHAR(50),
    report_freq VARCHAR(50),
    year VARCHAR(50),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_unload_situation (
    seq_no VARCHAR(50) NOT NULL,
    report_date DATE,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50),
    unload_type VARCHAR(50),
    freq_type VARCHAR(50),
    report_freq VARCHAR(50),
    year VARCHAR(50),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_unload_income (
    seq_no VARCHAR(50) NOT NULL,
    report_date DATE,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50),
    unload_type VARCHAR(50),
    freq_type VARCHAR(50),
    report_freq VARCHAR(50),
    year VARCHAR(50),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_unload_profits (
    seq_no VARCHAR(50) NOT NULL,
    report_date DATE,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(50),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50),
    unload_type VARCHAR(50),
    freq_type VARCHAR(50),
    report_freq VARCHAR(50),
    year VARCHAR(50),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS back_run_date_clean (
    base_table_name VARCHAR(50) NOT NULL,
    backup_table_name VARCHAR(50),
    class_name VARCHAR(50),
    field_name VARCHAR(50),
    segment_size INT,
    backup_type VARCHAR(50),
    backup_segment_flag VARCHAR(50),
    backup_segment_id VARCHAR(50),
    backup_sql_id VARCHAR(50),
    delete_sql_id VARCHAR(50),
    clean_type VARCHAR(50),
    clean_segment_flag VARCHAR(50),
    clean_segment_id VARCHAR(50),
    clean_sql_id VARCHAR(50),
    backup_status VARCHAR(50),
    backup_date DATE,
    clean_status VARCHAR(50),
    clean_date DATE,
    PRIMARY KEY (base_table_name)
);

CREATE TABLE IF NOT EXISTS back_run_date_config (
    amount_table VARCHAR(50) NOT NULL,
    PRIMARY KEY (amount_table)
);

CREATE TABLE IF NOT EXISTS bs_file_check_bak (
    seq_no VARCHAR(50) NOT NULL,
    system_id VARCHAR(50),
    file_type VARCHAR(50),
    file_name VARCHAR(500),
    local_file_name VARCHAR(500),
    batch_no VARCHAR(50),
    end_flag VARCHAR(50),
    ok_flag VARCHAR(50),
    tran_date DATE NOT NULL,
    start_date DATE,
    num INT,
    real_num INT,
    backup_date DATE,
    ok_file_name VARCHAR(500),
    running_flag VARCHAR(50),
    end_date DATE,
    PRIMARY KEY (seq_no, tran_date)
);

CREATE TABLE IF NOT EXISTS bs_file_check_detail_bak (
    gl_index_id BIGINT NOT NULL,
    seq_no VARCHAR(50),
    file_name VARCHAR(500),
    local_file_name VARCHAR(500),
    batch_no VARCHAR(50),
    start_date DATE,
    end_date DATE,
    status VARCHAR(50),
    error_desc TEXT,
    num INT,
    tran_date DATE,
    source_file_name VARCHAR(500),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS bs_file_check_detail_out (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    busi_type VARCHAR(50),
    file_type VARCHAR(50),
    tran_date DATE,
    end_flag VARCHAR(50),
    num INT,
    detail_file_name VARCHAR(500),
    sum_file_name VARCHAR(500),
    ok_file_name VARCHAR(500),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_tax_post_hist (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    tax_gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    tax_rate DECIMAL(12,6),
    tax_amt DECIMAL(20,2),
    post_date DATE,
    reversal VARCHAR(50),
    backup_date DATE,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_tax_pre_post_hist (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    tax_rate DECIMAL(12,6),
    post_date DATE,
    system_id VARCHAR(50),
    reversal VARCHAR(50),
    taxpayer_code VARCHAR(50),
    status VARCHAR(50),
    data_flag VARCHAR(50),
    backup_date DATE,
    year_end_reversal VARCHAR(10),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_tran_hist_bak (
    system_id VARCHAR(50) NOT NULL,
    gl_seq_no VARCHAR(50) NOT NULL,
    tran_date DATE NOT NULL,
    index_id BIGINT,
    data_flag VARCHAR(50),
    post_flag VARCHAR(50),
    amount DECIMAL(20,2),
    amt_type VARCHAR(50),
    source_amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    source_accounting_status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    reversal VARCHAR(50),
    reversal_seq_no VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    base_acct_no VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    subject_code VARCHAR(50),
    event_type VARCHAR(50),
    tran_type VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    company VARCHAR(50),
    trade_no VARCHAR(50),
    tax_percent DECIMAL(12,6),
    backup_date DATE,
    effect_date DATE,
    send_system VARCHAR(50),
    PRIMARY KEY (gl_seq_no, system_id, tran_date)
);

CREATE TABLE IF NOT EXISTS gl_acct_hist (
    internal_key BIGINT NOT NULL,
    gl_acct_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    actual_bal DECIMAL(20,2),
    is_manual VARCHAR(50),
    is_overdraft VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    group_client VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    agg_bal_mtd DECIMAL(20,2),
    mtd_days INT,
    mtd_bal DECIMAL(20,2),
    agg_bal_ytd DECIMAL(20,2),
    ytd_days INT,
    ytd_bal DECIMAL(20,2),
    agg_bal_ctd DECIMAL(20,2),
    ctd_days INT,
    backup_date DATE NOT NULL,
    period_no VARCHAR(50),
    acct_status VARCHAR(1), acct_close_date DATE, acct_open_date DATE, last_change_date DATE, open_tran_date DATE, user_id VARCHAR(50), acct_name VARCHAR(200), manual_account VARCHAR(50), od_facility VARCHAR(50), last_actual_bal DECIMAL(20,2), last_dr_actual_bal DECIMAL(20,2), last_cr_actual_bal DECIMAL(20,2), dr_tran_amt DECIMAL(20,2), cr_tran_amt DECIMAL(20,2),
    PRIMARY KEY (internal_key, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_acct_presume (
    internal_key BIGINT NOT NULL AUTO_INCREMENT,
    acct_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    actual_bal DECIMAL(20,2),
    source_branch VARCHAR(50), client_no VARCHAR(50), profit_center VARCHAR(50), seq_no VARCHAR(50), company VARCHAR(50), dr_actual_bal DECIMAL(20,2), cr_actual_bal DECIMAL(20,2), acct_status VARCHAR(1), acct_close_date DATE, acct_open_date DATE, last_change_date DATE, open_tran_date DATE, user_id VARCHAR(50), acct_name VARCHAR(200), manual_account VARCHAR(50), od_facility VARCHAR(50), agg_bal_ytd DECIMAL(30,2), ytd_days INT,
    PRIMARY KEY (internal_key)
);

CREATE TABLE IF NOT EXISTS gl_acct_hist_presume (
    internal_key BIGINT NOT NULL,
    acct_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    actual_bal DECIMAL(20,2),
    backup_date DATE NOT NULL,
    period_no VARCHAR(50),
    source_branch VARCHAR(50), client_no VARCHAR(50), profit_center VARCHAR(50), seq_no VARCHAR(50), company VARCHAR(50), dr_actual_bal DECIMAL(20,2), cr_actual_bal DECIMAL(20,2), acct_status VARCHAR(1), acct_close_date DATE, acct_open_date DATE, last_change_date DATE, open_tran_date DATE, user_id VARCHAR(50), acct_name VARCHAR(200), manual_account VARCHAR(50), od_facility VARCHAR(50), agg_bal_ytd DECIMAL(30,2), ytd_days INT,
    PRIMARY KEY (internal_key, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_error_account_post_info (
    record_id VARCHAR(50) NOT NULL,
    run_date DATE,
    status VARCHAR(50),
    deal_status VARCHAR(50),
    business_unit VARCHAR(50),
    create_user_id VARCHAR(50),
    record_desc TEXT,
    PRIMARY KEY (record_id)
);

CREATE TABLE IF NOT EXISTS gl_error_account_post_detail (
    record_id VARCHAR(50) NOT NULL,
    seq_no VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    system_id VARCHAR(50),
    send_system VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    client_no VARCHAR(50),
    client_type VARCHAR(50),
    acct_client_no VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    source_type VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    post_date DATE,
    value_date DATE,
    accounting_status VARCHAR(50),
    amt_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    event_type VARCHAR(50),
    tran_type VARCHAR(50),
    tran_category VARCHAR(50),
    narrative TEXT,
    reversal VARCHAR(50),
    flat_rate DECIMAL(12,6),
    cust_rate DECIMAL(12,6),
    oth_ccy VARCHAR(50),
    oth_amount DECIMAL(20,2),
    zzx_tax_flag VARCHAR(50),
    union_ref VARCHAR(50),
    PRIMARY KEY (record_id, seq_no)
);

CREATE TABLE IF NOT EXISTS gl_error_account_post_hist (
    record_id VARCHAR(50) NOT NULL,
    seq_no VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    system_id VARCHAR(50),
    send_system VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    client_no VARCHAR(50),
    client_type VARCHAR(50),
    acct_client_no VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    source_type VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    post_date DATE,
    value_date DATE,
    accounting_status VARCHAR(50),
    amt_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    event_type VARCHAR(50),
    tran_type VARCHAR(50),
    tran_category VARCHAR(50),
    narrative TEXT,
    reversal VARCHAR(50),
    flat_rate DECIMAL(12,6),
    cust_rate DECIMAL(12,6),
    oth_ccy VARCHAR(50),
    oth_amount DECIMAL(20,2),
    zzx_tax_flag VARCHAR(50),
    union_ref VARCHAR(50),
    PRIMARY KEY (record_id, seq_no)
);

CREATE TABLE IF NOT EXISTS gl_file_define (
    system_id VARCHAR(50) NOT NULL,
    busi_type VARCHAR(50) NOT NULL,
    file_type VARCHAR(50) NOT NULL,
    busi_file_type VARCHAR(50) NOT NULL,
    in_out VARCHAR(50),
    outside_path_format VARCHAR(500),
    outside_name_format VARCHAR(50),
    inside_path_format VARCHAR(500),
    inside_name_format VARCHAR(500),
    PRIMARY KEY (system_id, busi_type, file_type, busi_file_type)
);

CREATE TABLE IF NOT EXISTS gl_intra_acct_hist (
    internal_key BIGINT NOT NULL,
    base_acct_no VARCHAR(50),
    prod_type VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    int_gl_code VARCHAR(50),
    accr_gl_code VARCHAR(50),
    actual_bal DECIMAL(20,2),
    int_rate DECIMAL(12,6),
    int_accrued DECIMAL(20,2),
    last_accr_date DATE,
    last_cycle_date DATE,
    next_cycle_date DATE,
    last_tran_date DATE,
    cr_int_accrued DECIMAL(20,2),
    dr_int_accrued DECIMAL(20,2),
    backup_date DATE NOT NULL,
    PRIMARY KEY (internal_key, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_marketing_prod_type (
    marketing_prod VARCHAR(50) NOT NULL,
    prod_type VARCHAR(50),
    PRIMARY KEY (marketing_prod)
);

CREATE TABLE IF NOT EXISTS gl_num_warehouse_def (
    table_id VARCHAR(50) NOT NULL,
    table_id_stand VARCHAR(50),
    condition_col VARCHAR(50),
    complex_flag VARCHAR(50),
    PRIMARY KEY (table_id)
);

CREATE TABLE IF NOT EXISTS gl_post_group_hist (
    index_id BIGINT,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    system_id VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    un_real VARCHAR(50),
    status VARCHAR(50),
    gl_index_id BIGINT NOT NULL,
    backup_date DATE,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_post_group_sum (
    index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    system_id VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    source_branch VARCHAR(50),
    source_subject_code VARCHAR(50),
    status VARCHAR(50),
    un_real VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_post_group_sum_hist (
    index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    system_id VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    source_branch VARCHAR(50),
    source_subject_code VARCHAR(50),
    status VARCHAR(50),
    un_real VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    tran_timestamp VARCHAR(50),
    backup_date DATE NOT NULL,
    PRIMARY KEY (index_id, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_post_hist (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    backup_date DATE,
    trade_no VARCHAR(50), accounting_date DATE, channel_date DATE, zzx_tax_flag VARCHAR(50), tran_category VARCHAR(50), accounting_no VARCHAR(50), union_ref VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_acct_bal_hist (
    index_id BIGINT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    profit_center VARCHAR(50),
    amt_type VARCHAR(50),
    company VARCHAR(50),
    send_system VARCHAR(50),
    gl_code VARCHAR(50),
    balance DECIMAL(20,2),
    last_change_date DATE,
    tran_timestamp VARCHAR(50),
    gl_index_id BIGINT NOT NULL,
    backup_date DATE,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_tran_hist_bak (
    seq_no BIGINT NOT NULL,
    internal_key BIGINT,
    base_acct_no VARCHAR(50),
    ccy VARCHAR(50),
    branch VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    tran_amt DECIMAL(20,2),
    tran_date DATE,
    narrative TEXT,
    reference VARCHAR(50),
    bal_upd_flag VARCHAR(50),
    backup_date DATE,
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_acct (
    internal_key BIGINT NOT NULL,
    business_unit VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    profit_center VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    agg_bal_ytd DECIMAL(30,2), ytd_days INT, last_change_date DATE, tran_timestamp VARCHAR(50),
    PRIMARY KEY (internal_key)
);

CREATE TABLE IF NOT EXISTS mul_gl_acct_hist (
    internal_key BIGINT NOT NULL,
    business_unit VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    profit_center VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    backup_date DATE NOT NULL,
    period_no VARCHAR(50),
    tran_timestamp VARCHAR(50),
    last_actual_bal DECIMAL(20,2),
    last_dr_actual_bal DECIMAL(20,2),
    last_cr_actual_bal DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    agg_bal_ytd DECIMAL(30,2), ytd_days INT, last_change_date DATE,
    PRIMARY KEY (internal_key, backup_date)
);

CREATE TABLE IF NOT EXISTS mul_gl_post (
    index_id BIGINT NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    trade_no VARCHAR(50), accounting_date DATE, channel_date DATE, zzx_tax_flag VARCHAR(50), tran_category VARCHAR(50), accounting_no VARCHAR(50), union_ref VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS mul_gl_post_hist (
    index_id BIGINT,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    company VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    value_date DATE,
    status VARCHAR(50),
    reversal VARCHAR(50),
    tran_type VARCHAR(50),
    narrative TEXT,
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    un_real VARCHAR(50),
    source_branch VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    program_id VARCHAR(50),
    tran_timestamp VARCHAR(50),
    value_added_flag VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    business_unit VARCHAR(50),
    channel_seq_no VARCHAR(50),
    event_type VARCHAR(50),
    blame_system_id VARCHAR(50),
    data_flag VARCHAR(50),
    send_system VARCHAR(50),
    oth_ccy VARCHAR(50),
    gl_index_id BIGINT NOT NULL,
    backup_date DATE,
    trade_no VARCHAR(50), accounting_date DATE, channel_date DATE, zzx_tax_flag VARCHAR(50), tran_category VARCHAR(50), accounting_no VARCHAR(50), union_ref VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS mul_gl_post_group_hist (
    index_id BIGINT,
    business_unit VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    status VARCHAR(50),
    data_flag VARCHAR(50),
    gl_index_id BIGINT NOT NULL,
    backup_date DATE,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS mul_gl_post_group_sum (
    index_id BIGINT NOT NULL,
    business_unit VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    profit_center VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    source_branch VARCHAR(50),
    source_subject_code VARCHAR(50),
    status VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS mul_post_group_sum_hist (
    index_id BIGINT NOT NULL,
    business_unit VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    profit_center VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    backup_date DATE NOT NULL,
    tran_timestamp VARCHAR(50),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    source_branch VARCHAR(50),
    source_subject_code VARCHAR(50),
    status VARCHAR(50),
    PRIMARY KEY (index_id, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_mult_group_daytime (
    index_id BIGINT NOT NULL,
    task_run_id VARCHAR(50),
    source_branch VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    tran_date DATE,
    un_real VARCHAR(50),
    system_id VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    status VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_report_log (
    log_id BIGINT NOT NULL,
    report_id VARCHAR(50),
    report_date DATE,
    log_time DATE,
    PRIMARY KEY (log_id)
);

CREATE TABLE IF NOT EXISTS gl_parameter (
    param_key VARCHAR(50) NOT NULL,
    param_value VARCHAR(50),
    PRIMARY KEY (param_key)
);

CREATE TABLE IF NOT EXISTS gl_acct_sum (
    internal_key BIGINT NOT NULL AUTO_INCREMENT,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    system_id VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (internal_key)
);

CREATE TABLE IF NOT EXISTS gl_acct_sum_hist (
    internal_key BIGINT NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    system_id VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    backup_date DATE NOT NULL,
    period_no VARCHAR(50),
    last_actual_bal DECIMAL(20,2),
    last_dr_actual_bal DECIMAL(20,2),
    last_cr_actual_bal DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    PRIMARY KEY (internal_key, backup_date)
);

CREATE TABLE IF NOT EXISTS mul_gl_acct_sum (
    internal_key BIGINT NOT NULL,
    business_unit VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    profit_center VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    PRIMARY KEY (internal_key)
);

CREATE TABLE IF NOT EXISTS mul_gl_acct_sum_hist (
    internal_key BIGINT NOT NULL,
    business_unit VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    seq_no VARCHAR(50),
    company VARCHAR(50),
    group_client VARCHAR(50),
    profit_center VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    backup_date DATE NOT NULL,
    period_no VARCHAR(50),
    last_dr_actual_bal DECIMAL(20,2),
    last_cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    last_actual_bal DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    PRIMARY KEY (internal_key, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_month_base_sum (
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    profit_center VARCHAR(50) NOT NULL,
    company VARCHAR(50) NOT NULL,
    system_id VARCHAR(50) NOT NULL,
    period_no VARCHAR(50) NOT NULL,
    year VARCHAR(50) NOT NULL,
    tran_date DATE,
    begin_bal_dr DECIMAL(20,2),
    begin_bal_cr DECIMAL(20,2),
    net_amt_dr DECIMAL(20,2),
    net_amt_cr DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (branch, ccy, gl_code, profit_center, company, system_id, period_no, year)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_base_sum (
    business_unit VARCHAR(50) NOT NULL,
    branch VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    profit_center VARCHAR(50) NOT NULL,
    company VARCHAR(50) NOT NULL,
    period_no VARCHAR(50) NOT NULL,
    year VARCHAR(50) NOT NULL,
    tran_date DATE,
    begin_bal_dr DECIMAL(20,2),
    begin_bal_cr DECIMAL(20,2),
    net_amt_dr DECIMAL(20,2),
    net_amt_cr DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (business_unit, branch, gl_code, profit_center, company, period_no, year)
);

CREATE TABLE IF NOT EXISTS gl_prod_bal_hist (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    gl_code VARCHAR(50),
    company VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    backup_date DATE NOT NULL,
    last_actual_bal DECIMAL(20,2),
    last_dr_actual_bal DECIMAL(20,2),
    last_cr_actual_bal DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    PRIMARY KEY (index_id, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_prod_bal_presume (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    source_branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    gl_code VARCHAR(50),
    company VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_bal_hist_presume (
    index_id BIGINT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    source_branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    seq_no VARCHAR(50),
    gl_code VARCHAR(50),
    company VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    gl_index_id BIGINT NOT NULL,
    backup_date DATE,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_group (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    tran_date DATE,
    balance DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    gl_index_id BIGINT, dr_tran_count INT, cr_tran_count INT, tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_group_hist (
    index_id BIGINT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    tran_date DATE,
    balance DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    gl_index_id BIGINT NOT NULL,
    backup_date DATE,
    tran_timestamp VARCHAR(50),
    dr_tran_count INT, cr_tran_count INT,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_group_presume (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    source_branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    tran_date DATE,
    balance DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    gl_index_id BIGINT, dr_tran_count INT, cr_tran_count INT, tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_group_hist_presume (
    index_id BIGINT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    source_branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    tran_date DATE,
    balance DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    gl_index_id BIGINT NOT NULL,
    tran_timestamp VARCHAR(50),
    dr_tran_count INT, cr_tran_count INT,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_group_sum (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    tran_date DATE,
    balance DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    source_branch VARCHAR(50),
    tran_timestamp VARCHAR(50),
    gl_index_id BIGINT, dr_tran_count INT, cr_tran_count INT,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_group_sum_hist (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    tran_date DATE,
    balance DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    source_branch VARCHAR(50),
    tran_timestamp VARCHAR(50),
    backup_date DATE NOT NULL,
    gl_index_id BIGINT, dr_tran_count INT, cr_tran_count INT,
    PRIMARY KEY (index_id, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_prod_bal_sum (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_month (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    period_no VARCHAR(50),
    year VARCHAR(50),
    tran_date DATE,
    begin_bal_dr DECIMAL(20,2),
    begin_bal_cr DECIMAL(20,2),
    net_amt_dr DECIMAL(20,2),
    net_amt_cr DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_balance_check_inp (
    gl_index_id BIGINT NOT NULL,
    data_type VARCHAR(50),
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    channel_seq_no VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_branch_change (
    amend_seq_no VARCHAR(50) NOT NULL,
    branch_change_type VARCHAR(50),
    old_branch VARCHAR(50),
    new_branch VARCHAR(50),
    effect_date DATE,
    pet_flag VARCHAR(50),
    adjust_flag VARCHAR(50),
    tran_date DATE,
    system_id VARCHAR(50),
    prod_type VARCHAR(50),
    tran_timestamp VARCHAR(50), parent_branch VARCHAR(50),
    PRIMARY KEY (amend_seq_no)
);

CREATE TABLE IF NOT EXISTS gl_settle_branch_change (
    branch VARCHAR(50) NOT NULL,
    settle_branch_source VARCHAR(50),
    settle_branch_target VARCHAR(50),
    effect_date DATE,
    pet_flag VARCHAR(50),
    PRIMARY KEY (branch)
);

CREATE TABLE IF NOT EXISTS gl_system_settle_check_detail (
    gl_index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    blame_system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    check_date DATE,
    run_date DATE,
    oth_run_date DATE,
    amount DECIMAL(20,2),
    cr_dr_ind VARCHAR(50),
    oth_amount DECIMAL(20,2),
    oth_cr_dr_ind VARCHAR(50),
    check_result VARCHAR(50),
    check_result_desc VARCHAR(50),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_system_settle_check_sum (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    blame_system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    check_date DATE,
    check_result VARCHAR(50),
    amount DECIMAL(20,2),
    oth_amount DECIMAL(20,2),
    system_settle_diff_balance DECIMAL(20,2),
    date_diff_balance DECIMAL(20,2),
    real_diff_balance DECIMAL(20,2),
    diff_num INT,
    diff_amt DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_system_settle_detail_hist (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    blame_system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    check_date DATE,
    run_date DATE,
    oth_run_date DATE,
    amount DECIMAL(20,2),
    cr_dr_ind VARCHAR(50),
    oth_amount DECIMAL(20,2),
    oth_cr_dr_ind VARCHAR(50),
    check_result VARCHAR(50),
    check_result_desc VARCHAR(50),
    tran_timestamp VARCHAR(50),
    backup_date DATE,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_system_settle_sum_hist (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    blame_system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    check_date DATE,
    check_result VARCHAR(50),
    amount DECIMAL(20,2),
    oth_amount DECIMAL(20,2),
    system_settle_diff_balance DECIMAL(20,2),
    date_diff_balance DECIMAL(20,2),
    real_diff_balance DECIMAL(20,2),
    diff_num INT,
    diff_amt DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    backup_date DATE,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS amort_accr_info (
    reference VARCHAR(50) NOT NULL,
    amort_id VARCHAR(50),
    contract_id VARCHAR(50),
    link_type VARCHAR(50),
    link_no VARCHAR(50),
    branch VARCHAR(50),
    company VARCHAR(50),
    currency VARCHAR(50),
    cost_center VARCHAR(50),
    ie_item VARCHAR(50),
    ie_type VARCHAR(50),
    glserio VARCHAR(50),
    depre_phase VARCHAR(50),
    amort_start DATE,
    amort_end DATE,
    amort_fre VARCHAR(50),
    amort_day INT,
    day_accr_amount DECIMAL(20,2),
    sum_accr_amount DECIMAL(20,2),
    accrued_amount DECIMAL(20,2),
    last_deal_date DATE,
    next_deal_date DATE,
    amort_status VARCHAR(50),
    PRIMARY KEY (reference)
);

CREATE TABLE IF NOT EXISTS amort_hist (
    channel_seq_no VARCHAR(50) NOT NULL,
    reference VARCHAR(50),
    amort_id VARCHAR(50),
    link_type VARCHAR(50),
    link_no VARCHAR(50),
    branch VARCHAR(50),
    company VARCHAR(50),
    currency VARCHAR(50),
    cost_center VARCHAR(50),
    ie_item VARCHAR(50),
    ie_type VARCHAR(50),
    glserio VARCHAR(50),
    amort_acr_date DATE,
    amort_acr_amount DECIMAL(20,2),
    rem_amount DECIMAL(20,2),
    dr_gl_code_cb VARCHAR(50),
    cr_gl_code_cb VARCHAR(50),
    dr_gl_code_cg VARCHAR(50),
    cr_gl_code_cg VARCHAR(50),
    narrative TEXT,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (channel_seq_no)
);

CREATE TABLE IF NOT EXISTS gl_ledger_acct (
    system_id VARCHAR(50) NOT NULL,
    acct_internal_key BIGINT NOT NULL,
    base_acct_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    last_change_date DATE,
    gl_index_id BIGINT,
    company VARCHAR(50),
    profit_center VARCHAR(50),
    tran_category VARCHAR(50),
    union_internal_key VARCHAR(200),
    inland_offshore VARCHAR(50),
    source_system_id VARCHAR(50),
    file_name VARCHAR(500),
    PRIMARY KEY (system_id, acct_internal_key)
);

CREATE TABLE IF NOT EXISTS gl_ledger_post_bal (
    system_id VARCHAR(50) NOT NULL,
    acct_internal_key BIGINT NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    busi_prod VARCHAR(50) NOT NULL,
    amt_type VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    prod_type VARCHAR(50) NOT NULL,
    accounting_status VARCHAR(50) NOT NULL,
    marketing_prod VARCHAR(50),
    company VARCHAR(50),
    base_acct_no VARCHAR(50),
    balance DECIMAL(20,2),
    last_change_date DATE,
    accounting_branch VARCHAR(50),
    acct_client_no VARCHAR(50),
    PRIMARY KEY (system_id, acct_internal_key, branch, ccy, busi_prod, amt_type, gl_code, prod_type, accounting_status)
);

CREATE TABLE IF NOT EXISTS gl_ledger_subject_change (
    gl_index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    acct_internal_key BIGINT,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    company VARCHAR(50),
    source_subject_code VARCHAR(50),
    target_subject_code VARCHAR(50),
    effect_date DATE,
    status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_element_change (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    busi_prod VARCHAR(50),
    effect_date DATE,
    status VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_subject_change (
    amend_seq_no VARCHAR(50) NOT NULL,
    amend_type VARCHAR(50),
    prod_type VARCHAR(50),
    new_prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    source_subject_code VARCHAR(50),
    target_subject_code VARCHAR(50),
    amt_type_exp VARCHAR(50),
    effect_date DATE,
    pet_flag VARCHAR(50),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (amend_seq_no)
);

CREATE TABLE IF NOT EXISTS gl_unload_data_def (
    summary_dimension VARCHAR(50) NOT NULL,
    file_type VARCHAR(50) NOT NULL,
    table_name VARCHAR(50),
    file_path VARCHAR(500),
    PRIMARY KEY (summary_dimension, file_type)
);

CREATE TABLE IF NOT EXISTS gl_subject_change (
    gl_index_id BIGINT NOT NULL,
    old_subject_code VARCHAR(50),
    new_subject_code VARCHAR(50),
    effect_date DATE,
    status VARCHAR(50),
    change_type VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS bs_gl_post_vat (
    trade_no VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    base_acct_no VARCHAR(50),
    exchange_code VARCHAR(50),
    post_date DATE,
    cr_dr_ind VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    amount DECIMAL(20,2),
    status VARCHAR(50),
    channel_seq_no VARCHAR(50),
    narrative TEXT,
    reversal_seq_no VARCHAR(50),
    reversal_flag VARCHAR(50),
    tran_type VARCHAR(50),
    acct_internal_key BIGINT,
    last_change_date DATE,
    batch_desc VARCHAR(50),
    tran_timestamp VARCHAR(50),
    company VARCHAR(50), tend_id VARCHAR(50),
    PRIMARY KEY (trade_no, cr_dr_ind, gl_code)
);

CREATE TABLE IF NOT EXISTS bs_gl_tran_hist_source (
    system_id VARCHAR(50),
    gl_seq_no VARCHAR(50),
    tran_date DATE,
    index_id BIGINT NOT NULL,
    data_flag VARCHAR(50),
    post_flag VARCHAR(50),
    amount DECIMAL(20,2),
    amt_type VARCHAR(50),
    source_amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    source_accounting_status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    reversal VARCHAR(50),
    reversal_seq_no VARCHAR(50),
    channel_seq_no VARCHAR(50),
    reference VARCHAR(50),
    base_acct_no VARCHAR(50),
    narrative VARCHAR(500),
    source_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    subject_code VARCHAR(50),
    event_type VARCHAR(50),
    tran_type VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    company VARCHAR(50),
    complete_flag VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_rpt_bi_mapping (
    rpt_id     VARCHAR(50)  NOT NULL,
    seq_no     VARCHAR(50)  NOT NULL,
    bi_report  VARCHAR(100),
    table_name VARCHAR(100),
    PRIMARY KEY (rpt_id, seq_no)
);

CREATE TABLE IF NOT EXISTS gl_sequence (
    seq_name  VARCHAR(100) NOT NULL,
    seq_value BIGINT       NOT NULL,
    PRIMARY KEY (seq_name)
);

-- 科目余额汇总(会计日期的机构、币种、科目余额)与其备份，科目发生额汇总(会计日期的借贷发生额)
CREATE TABLE IF NOT EXISTS gl_coa_balance_summary (
    tran_date     DATE        NOT NULL,
    branch        VARCHAR(50) NOT NULL,
    ccy           VARCHAR(50) NOT NULL,
    gl_code       VARCHAR(50) NOT NULL,
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    actual_bal    DECIMAL(20,2),
    PRIMARY KEY (tran_date, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS gl_coa_balance_summary_hist LIKE gl_coa_balance_summary;

CREATE TABLE IF NOT EXISTS gl_coa_accrual_summary (
    tran_date DATE        NOT NULL,
    branch    VARCHAR(50) NOT NULL,
    ccy       VARCHAR(50) NOT NULL,
    gl_code   VARCHAR(50) NOT NULL,
    dr_amt    DECIMAL(20,2),
    cr_amt    DECIMAL(20,2),
    PRIMARY KEY (tran_date, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS gl_batch_header_group (
    gl_index_id BIGINT NOT NULL,
    batch_no VARCHAR(50),
    group_no VARCHAR(50),
    reference VARCHAR(50),
    channel_seq_no VARCHAR(50),
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    tran_date DATE,
    tran_type VARCHAR(50),
    user_id VARCHAR(50),
    file_name VARCHAR(500),
    batch_desc VARCHAR(500),
    narrative TEXT,
    cr_amt DECIMAL(20,2),
    dr_amt DECIMAL(20,2),
    cr_no_items INT NOT NULL DEFAULT 0,
    dr_no_items INT NOT NULL DEFAULT 0,
    batch_status VARCHAR(10),
    error_desc TEXT,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_batch_detail_group (
    gl_index_id BIGINT NOT NULL,
    batch_no VARCHAR(50),
    group_no VARCHAR(50),
    item_no INT,
    gl_acct_no VARCHAR(50),
    branch VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(10),
    tran_amt DECIMAL(20,2),
    narrative TEXT,
    batch_status VARCHAR(10),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_account_param (
    system_id VARCHAR(50) NOT NULL,
    source_type VARCHAR(50) NOT NULL,
    tran_type VARCHAR(50) NOT NULL,
    PRIMARY KEY (system_id, source_type, tran_type)
);

CREATE TABLE IF NOT EXISTS gl_aslipr_info_old (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    report_freq VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    PRIMARY KEY (report_date, branch, ccy, project_no, report_freq)
);

CREATE TABLE IF NOT EXISTS gl_aslipr_info_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_month_aslipr_info_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    freq_type VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, branch, ccy, project_no, freq_type)
);

CREATE TABLE IF NOT EXISTS mul_gl_aslipr_info_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_aslipr_info_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    data_date DATE,
    year_end_flag VARCHAR(50),
    freq_type VARCHAR(50) NOT NULL,
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no, freq_type)
);

CREATE TABLE IF NOT EXISTS gl_aslipr_info_check_result (
    gl_index_id BIGINT NOT NULL,
    check_date DATETIME,
    report_type VARCHAR(50),
    report_date DATE,
    report_freq VARCHAR(50),
    ccy VARCHAR(50),
    branch VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(200),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2),
    source_value DECIMAL(20,2),
    target_value DECIMAL(20,2),
    diff_source_value DECIMAL(20,2),
    diff_target_value DECIMAL(20,2),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_business_situation_old (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    report_freq VARCHAR(50) NOT NULL,
    gl_code_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    dr_balance DECIMAL(20,2),
    cr_balance DECIMAL(20,2),
    PRIMARY KEY (report_date, branch, ccy, gl_code, report_freq)
);

CREATE TABLE IF NOT EXISTS gl_business_situation_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    subject_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    dr_balance DECIMAL(20,2),
    cr_balance DECIMAL(20,2),
    PRIMARY KEY (report_date, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS gl_month_situation_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    subject_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    dr_balance DECIMAL(20,2),
    cr_balance DECIMAL(20,2),
    report_freq VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, branch, ccy, gl_code, report_freq)
);

CREATE TABLE IF NOT EXISTS mul_gl_business_situation_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    subject_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    dr_balance DECIMAL(20,2),
    cr_balance DECIMAL(20,2),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_situation_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    subject_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    dr_balance DECIMAL(20,2),
    cr_balance DECIMAL(20,2),
    report_freq VARCHAR(50) NOT NULL,
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, gl_code, report_freq)
);

CREATE TABLE IF NOT EXISTS gl_business_situation_check_result (
    gl_index_id BIGINT NOT NULL,
    check_date DATETIME,
    report_type VARCHAR(50),
    report_date DATE,
    report_freq VARCHAR(50),
    ccy VARCHAR(50),
    branch VARCHAR(50),
    gl_code VARCHAR(50),
    gl_code_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    debit_amt DECIMAL(20,2),
    credit_amt DECIMAL(20,2),
    debit_bal DECIMAL(20,2),
    credit_bal DECIMAL(20,2),
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    dr_balance DECIMAL(20,2),
    cr_balance DECIMAL(20,2),
    diff_debit_amt DECIMAL(20,2),
    diff_credit_amt DECIMAL(20,2),
    diff_debit_bal DECIMAL(20,2),
    diff_credit_bal DECIMAL(20,2),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_income_statement_old (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    report_freq VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2),
    PRIMARY KEY (report_date, branch, ccy, project_no, report_freq)
);

CREATE TABLE IF NOT EXISTS gl_income_statement_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    subject_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    current_occr_amount DECIMAL(20,2),
    accumulated_year DECIMAL(20,2),
    PRIMARY KEY (report_date, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS gl_month_income_stat_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    subject_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    current_occr_amount DECIMAL(20,2),
    accumulated_year DECIMAL(20,2),
    report_freq VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, branch, ccy, gl_code, report_freq)
);

CREATE TABLE IF NOT EXISTS mul_gl_income_stat_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    subject_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    current_occr_amount DECIMAL(20,2),
    accumulated_year DECIMAL(20,2),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_income_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    subject_desc VARCHAR(200),
    year_end_flag VARCHAR(50),
    current_occr_amount DECIMAL(20,2),
    accumulated_year DECIMAL(20,2),
    report_freq VARCHAR(50) NOT NULL,
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, gl_code, report_freq)
);

CREATE TABLE IF NOT EXISTS gl_income_statement_check_result (
    gl_index_id BIGINT NOT NULL,
    check_date DATETIME,
    report_type VARCHAR(50),
    report_date DATE,
    report_freq VARCHAR(50),
    ccy VARCHAR(50),
    branch VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(200),
    target_value_ctd DECIMAL(20,2),
    target_value DECIMAL(20,2),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2),
    diff_amount DECIMAL(20,2),
    diff_balance DECIMAL(20,2),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_profits_statement_old (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    report_freq VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2),
    PRIMARY KEY (report_date, branch, ccy, project_no, report_freq)
);

CREATE TABLE IF NOT EXISTS gl_profits_statement_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    year_end_flag VARCHAR(50),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2),
    PRIMARY KEY (report_date, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS gl_month_profits_sta_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    year_end_flag VARCHAR(50),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2),
    freq_type VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, branch, ccy, project_no, freq_type)
);

CREATE TABLE IF NOT EXISTS mul_gl_profits_statement_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    year_end_flag VARCHAR(50),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2),
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_profits_hist (
    report_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    year_end_flag VARCHAR(50),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2),
    freq_type VARCHAR(50) NOT NULL,
    business_unit VARCHAR(50) NOT NULL,
    PRIMARY KEY (report_date, business_unit, branch, ccy, project_no, freq_type)
);

CREATE TABLE IF NOT EXISTS gl_profits_statement_check_result (
    gl_index_id BIGINT NOT NULL,
    check_date DATETIME,
    report_type VARCHAR(50),
    report_date DATE,
    report_freq VARCHAR(50),
    ccy VARCHAR(50),
    branch VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(200),
    target_value_ctd DECIMAL(20,2),
    target_value DECIMAL(20,2),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2),
    diff_amount DECIMAL(20,2),
    diff_balance DECIMAL(20,2),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_aslipr_info_error (
    error_desc TEXT
);

CREATE TABLE IF NOT EXISTS gl_business_situation_error (
    error_desc TEXT
);

CREATE TABLE IF NOT EXISTS gl_income_statement_error (
    error_desc TEXT
);

CREATE TABLE IF NOT EXISTS gl_profits_statement_error (
    error_desc TEXT
);

CREATE TABLE IF NOT EXISTS gl_ledger_total_check (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    acct_internal_key BIGINT,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    amt_type VARCHAR(50),
    gl_code VARCHAR(50),
    accounting_status VARCHAR(50),
    base_acct_no VARCHAR(50),
    check_date DATE,
    equal_flag VARCHAR(50),
    acct_balance DECIMAL(20,2),
    gl_balance DECIMAL(20,2),
    diff_amount DECIMAL(20,2),
    task_run_id VARCHAR(100),
    PRIMARY KEY (index_id)
);
-- 对平任务清空其结果时按此索引定位，不锁其他任务的行
CREATE INDEX IF NOT EXISTS idx_gl_ledger_total_check_task ON gl_ledger_total_check (task_run_id, branch, check_date);

CREATE TABLE IF NOT EXISTS gl_exchange_tran_info (
    reference VARCHAR(50) NOT NULL,
    exchange_tran_type VARCHAR(50),
    tran_date DATE,
    rate_type VARCHAR(50),
    tran_status VARCHAR(50),
    branch VARCHAR(50),
    system_id VARCHAR(50),
    acct_seq_no VARCHAR(50),
    company VARCHAR(50),
    profit_center VARCHAR(50),
    group_client VARCHAR(50),
    exchange_deal_type VARCHAR(50),
    channel_seq_no VARCHAR(50),
    narrative TEXT,
    ccy VARCHAR(50),
    client_no VARCHAR(50),
    gl_code VARCHAR(50),
    base_equiv DECIMAL(20,2),
    tran_amt DECIMAL(20,2),
    exchange_ccy VARCHAR(50),
    fx_rate DECIMAL(15,8),
    rate_date DATE,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (reference)
);

CREATE TABLE IF NOT EXISTS gl_transfer_type (
    seq_no VARCHAR(50) NOT NULL,
    transfer_step VARCHAR(100),
    transfer_desc TEXT,
    gl_code VARCHAR(50),
    target_gl_code VARCHAR(50),
    transfer_freq VARCHAR(10),
    transfer_day VARCHAR(10),
    next_transfer_date DATE,
    last_transfer_date DATE,
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_tax_define (
    gl_code VARCHAR(50) NOT NULL,
    tax_gl_code VARCHAR(50) NOT NULL,
    tax_rate_code VARCHAR(50),
    cr_dr_ind VARCHAR(10),
    after_treatment VARCHAR(10),
    PRIMARY KEY (gl_code, tax_gl_code)
);

CREATE TABLE IF NOT EXISTS gl_tax_adjust_statistics (
    declare_no VARCHAR(20) NOT NULL,
    tax_rpt_branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(10) NOT NULL,
    ep_deductible DECIMAL(20,2),
    PRIMARY KEY (declare_no, tax_rpt_branch, ccy)
);

CREATE TABLE IF NOT EXISTS gl_tax_error (
    seq_no BIGINT NOT NULL AUTO_INCREMENT,
    reference VARCHAR(50),
    tax_percent DECIMAL(12,6),
    tran_date DATE,
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_stamp_tax_source (
    seq_no BIGINT NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(10),
    contract_amt DECIMAL(20,2),
    tax_amt DECIMAL(20,2),
    tran_date DATE,
    post_status VARCHAR(10),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_month_stamp_tax_hist (
    tax_month VARCHAR(6) NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(10) NOT NULL,
    contract_amt DECIMAL(20,2),
    tax_amt DECIMAL(20,2),
    PRIMARY KEY (tax_month, branch, ccy)
);

CREATE TABLE IF NOT EXISTS gl_tax_subject (
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(10) NOT NULL,
    company VARCHAR(50) NOT NULL DEFAULT '',
    client_no VARCHAR(50) NOT NULL DEFAULT '',
    prod_type VARCHAR(50) NOT NULL DEFAULT '',
    base_acct_no VARCHAR(50) NOT NULL DEFAULT '',
    fyj_in_income DECIMAL(20,2) NOT NULL DEFAULT 0,
    fyj_out_income DECIMAL(20,2) NOT NULL DEFAULT 0,
    over_rec_amount DECIMAL(20,2) NOT NULL DEFAULT 0,
    pre_tax_amt DECIMAL(20,2) NOT NULL DEFAULT 0,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (branch, ccy, company, client_no, prod_type, base_acct_no)
);

CREATE TABLE IF NOT EXISTS gl_income_tax_hist (
    tran_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(10) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    tax_gl_code VARCHAR(50) NOT NULL,
    income_amt DECIMAL(20,2),
    tax_amt DECIMAL(20,2),
    PRIMARY KEY (tran_date, branch, ccy, gl_code, tax_gl_code)
);

CREATE TABLE IF NOT EXISTS gl_standard_acct (
    standard_code VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50),
    seq_no VARCHAR(50),
    PRIMARY KEY (standard_code)
);

CREATE TABLE IF NOT EXISTS gl_rpt_draft_header (
    rpt_id VARCHAR(20) NOT NULL,
    rpt_date DATE NOT NULL,
    draft_type VARCHAR(10) NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(10) NOT NULL,
    company VARCHAR(50),
    amount DECIMAL(20,2),
    tax_amt DECIMAL(20,2),
    PRIMARY KEY (rpt_id, rpt_date, draft_type, branch, ccy)
);
CREATE TABLE IF NOT EXISTS bs_mq_check (
    seq_no VARCHAR(50) NOT NULL,
    channel VARCHAR(50),
    hist_type VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    tran_date DATE,
    num INT,
    amount DECIMAL(20,2),
    ac_num INT,
    ac_amount DECIMAL(20,2),
    equal_flag VARCHAR(50),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS bs_eod_post_sum_check (
    system_id VARCHAR(50) NOT NULL,
    tran_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL DEFAULT '', ccy VARCHAR(50) NOT NULL DEFAULT '', gl_code VARCHAR(50) NOT NULL DEFAULT '', company VARCHAR(50),
    cr_amount DECIMAL(20,2), dr_amount DECIMAL(20,2), cr_no_items INT, dr_no_items INT,
    cr_tran_amt DECIMAL(20,2), cr_tran_count INT, dr_tran_amt DECIMAL(20,2), dr_tran_count INT, equal_flag VARCHAR(50),
    PRIMARY KEY (system_id, tran_date, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS gl_batch_tran_detail (
    batch_no VARCHAR(50) NOT NULL,
    tran_total_num INT,
    tran_total_amt DECIMAL(20,2),
    dr_no_items INT,
    cr_no_items INT,
    dr_total_amt DECIMAL(20,2),
    cr_total_amt DECIMAL(20,2),
    PRIMARY KEY (batch_no)
);

CREATE TABLE IF NOT EXISTS gl_tran_hist_t24 (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    send_system VARCHAR(50),
    tran_date DATE,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_check_acct_rule (
    check_no VARCHAR(50) NOT NULL,
    hierarchy VARCHAR(10),
    check_kind VARCHAR(50),
    gl_code VARCHAR(500),
    check_scope VARCHAR(50),
    switch_yn VARCHAR(1),
    PRIMARY KEY (check_no)
);

CREATE TABLE IF NOT EXISTS gl_check_acct (
    check_acct_id BIGINT NOT NULL AUTO_INCREMENT,
    branch VARCHAR(50),
    check_no VARCHAR(50),
    tran_date DATE,
    check_kind VARCHAR(50),
    PRIMARY KEY (check_acct_id)
);

CREATE TABLE IF NOT EXISTS gl_check_post_detail (
    seq_no VARCHAR(50) NOT NULL,
    check_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    system_id VARCHAR(50),
    source_type VARCHAR(50),
    reference VARCHAR(50),
    tran_date DATE,
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_check_related_detail (
    seq_no VARCHAR(50) NOT NULL,
    check_no VARCHAR(50),
    branch VARCHAR(50),
    parent_branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    gl_acct_no VARCHAR(50),
    attached_acct_no VARCHAR(50),
    actual_bal DECIMAL(20,2),
    attached_actual_bal DECIMAL(20,2),
    balance_way VARCHAR(50),
    tran_date DATE,
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_total_check_prod (
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    run_date DATE NOT NULL,
    gl_balance DECIMAL(20,2),
    prod_balance DECIMAL(20,2),
    diff_amount DECIMAL(20,2),
    PRIMARY KEY (branch, ccy, gl_code, run_date)
);

CREATE TABLE IF NOT EXISTS gl_post_attach (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50) NOT NULL,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    PRIMARY KEY (gl_index_id, system_id)
) PARTITION BY LIST COLUMNS (system_id) (
    PARTITION p_auto_cbs VALUES IN ('CBS'),
    PARTITION p_auto_cbib VALUES IN ('CBIB'),
    PARTITION p_auto_ifbm VALUES IN ('IFBM'),
    PARTITION p_auto_rlcs VALUES IN ('RLCS'),
    PARTITION p_auto_fms VALUES IN ('FMS'),
    PARTITION p_auto_stp VALUES IN ('STP'),
    PARTITION p_other DEFAULT
);

CREATE TABLE IF NOT EXISTS gl_error_post_info (
    error_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    tran_date DATE,
    reference VARCHAR(50),
    gl_seq_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    error_desc TEXT,
    PRIMARY KEY (error_id)
);

CREATE TABLE IF NOT EXISTS gl_time_job_info (
    job_name VARCHAR(100) NOT NULL,
    job_id VARCHAR(50),
    PRIMARY KEY (job_name)
);

CREATE TABLE IF NOT EXISTS settle_subject (
    gl_code VARCHAR(50) NOT NULL,
    seq_no VARCHAR(50) NOT NULL DEFAULT '',
    PRIMARY KEY (gl_code, seq_no)
);

CREATE TABLE IF NOT EXISTS gl_adt_accr_hist (
    branch VARCHAR(50) NOT NULL,
    post_date DATE NOT NULL,
    adt_tax_type VARCHAR(50) NOT NULL,
    amount_adt DECIMAL(20,2) NOT NULL DEFAULT 0,
    amount_cot DECIMAL(20,2) NOT NULL DEFAULT 0,
    amount_tfs DECIMAL(20,2) NOT NULL DEFAULT 0,
    amount_vat DECIMAL(20,2) NOT NULL DEFAULT 0,
    tran_timestamp VARCHAR(50),
    company VARCHAR(50),
    reference VARCHAR(50),
    base_amount DECIMAL(20,2),
    tax_exp_gl_code VARCHAR(50),
    tax_payable_gl_code VARCHAR(50),
    PRIMARY KEY (branch, post_date, adt_tax_type)
);

CREATE TABLE IF NOT EXISTS gl_run_date_hist (
    gl_index_id BIGINT NOT NULL,
    run_date DATE,
    last_run_date DATE,
    next_run_date DATE,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_subject_hist (
    subject_code VARCHAR(50) NOT NULL,
    subject_type VARCHAR(50),
    bspl_type VARCHAR(50),
    gl_type VARCHAR(50),
    system_id VARCHAR(50),
    balance_way VARCHAR(50),
    control_subject VARCHAR(50),
    manual_account VARCHAR(50),
    subject_status VARCHAR(50),
    start_date DATE NOT NULL,
    end_date DATE,
    PRIMARY KEY (subject_code, start_date)
);

CREATE TABLE IF NOT EXISTS gl_year_adj_status (
    seq_no VARCHAR(10) NOT NULL,
    complete_flag VARCHAR(1),
    adj_date DATE,
    user_id VARCHAR(30),
    auth_user_id VARCHAR(30), last_change_date DATE, tran_timestamp VARCHAR(50),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_irl_t24_source (
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    rate_type VARCHAR(50) NOT NULL,
    rate_date DATE NOT NULL,
    middle_rate DECIMAL(12,6),
    PRIMARY KEY (branch, ccy, rate_type, rate_date)
);

CREATE TABLE IF NOT EXISTS bs_subject_balance_error (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    tran_date DATE,
    error_desc TEXT,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS bs_subject_balance_sum (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    ledger_bal DECIMAL(20,2),
    tran_date DATE,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_mult_group_bal (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    amt_type VARCHAR(50),
    gl_code VARCHAR(50),
    balance DECIMAL(20,2),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    send_system VARCHAR(50),
    step_id VARCHAR(100),
    last_change_date DATE,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_subject_amount_source (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    fund_code VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    company VARCHAR(50),
    file_deal_flag VARCHAR(50),
    access_date DATE,
    file_name VARCHAR(500),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_subject_amount_error (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    fund_code VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    company VARCHAR(50),
    file_deal_flag VARCHAR(50),
    access_date DATE,
    file_name VARCHAR(500),
    error_desc TEXT,
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_subject_total_check (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    check_date DATE,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    gl_balance DECIMAL(20,2),
    source_balance DECIMAL(20,2),
    diff_amount DECIMAL(20,2),
    equal_flag VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_month_base (
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    profit_center VARCHAR(50) NOT NULL,
    company VARCHAR(50) NOT NULL,
    system_id VARCHAR(50) NOT NULL,
    period_no VARCHAR(50) NOT NULL,
    year VARCHAR(50) NOT NULL,
    tran_date DATE,
    begin_bal_dr DECIMAL(20,2),
    begin_bal_cr DECIMAL(20,2),
    net_amt_dr DECIMAL(20,2),
    net_amt_cr DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (branch, ccy, gl_code, profit_center, company, system_id, period_no, year)
);

CREATE TABLE IF NOT EXISTS mul_gl_month_base (
    business_unit VARCHAR(50) NOT NULL,
    branch VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    profit_center VARCHAR(50) NOT NULL,
    company VARCHAR(50) NOT NULL,
    period_no VARCHAR(50) NOT NULL,
    year VARCHAR(50) NOT NULL,
    begin_bal_dr DECIMAL(20,2),
    begin_bal_cr DECIMAL(20,2),
    net_amt_dr DECIMAL(20,2),
    net_amt_cr DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (business_unit, branch, gl_code, profit_center, company, period_no, year)
);

CREATE TABLE IF NOT EXISTS gl_acct_open (
    internal_key BIGINT NOT NULL,
    re_activate_flag VARCHAR(1),
    tran_date DATE,
    acct_close_date DATE,
    online_batch VARCHAR(1),
    last_change_date DATE,
    PRIMARY KEY (internal_key)
);

CREATE TABLE IF NOT EXISTS gl_acct_open_presume (
    internal_key BIGINT NOT NULL,
    re_activate_flag VARCHAR(1),
    tran_date DATE,
    acct_close_date DATE,
    online_batch VARCHAR(1),
    last_change_date DATE,
    PRIMARY KEY (internal_key)
);

CREATE TABLE IF NOT EXISTS gl_post_group_presume (
    index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    source_branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    system_id VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    un_real VARCHAR(50),
    status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_post_group_hist_presume (
    index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    source_branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    client_no VARCHAR(50),
    seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    system_id VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    dr_tran_count INT,
    cr_tran_count INT,
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    un_real VARCHAR(50),
    status VARCHAR(50),
    tran_timestamp VARCHAR(50),
    batch_no VARCHAR(50) NOT NULL,
    PRIMARY KEY (index_id, batch_no)
);

CREATE TABLE IF NOT EXISTS gl_prod_bal_sum_hist (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    prod_type VARCHAR(50),
    busi_prod VARCHAR(50),
    marketing_prod VARCHAR(50),
    profit_center VARCHAR(50),
    company VARCHAR(50),
    seq_no VARCHAR(50),
    actual_bal DECIMAL(20,2),
    dr_actual_bal DECIMAL(20,2),
    cr_actual_bal DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    backup_date DATE NOT NULL,
    last_actual_bal DECIMAL(20,2),
    last_dr_actual_bal DECIMAL(20,2),
    last_cr_actual_bal DECIMAL(20,2),
    dr_tran_amt DECIMAL(20,2),
    cr_tran_amt DECIMAL(20,2),
    PRIMARY KEY (index_id, backup_date)
);

CREATE TABLE IF NOT EXISTS gl_aslipr_info_source (
    branch VARCHAR(50),
    curr_code VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(200),
    data_date VARCHAR(8),
    period_start_balance DECIMAL(20,2),
    period_end_balance DECIMAL(20,2)
);

CREATE TABLE IF NOT EXISTS gl_business_situation_source (
    branch VARCHAR(50),
    curr_code VARCHAR(50),
    sub_code VARCHAR(50),
    gl_code VARCHAR(50),
    gl_code_desc VARCHAR(200),
    data_date VARCHAR(8),
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    dr_balance DECIMAL(20,2),
    cr_balance DECIMAL(20,2)
);

CREATE TABLE IF NOT EXISTS gl_income_statement_source (
    branch VARCHAR(50),
    curr_code VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(200),
    data_date VARCHAR(8),
    amount DECIMAL(20,2),
    balance DECIMAL(20,2)
);

CREATE TABLE IF NOT EXISTS gl_profits_statement_source (
    branch VARCHAR(50),
    curr_code VARCHAR(50),
    project_no VARCHAR(50),
    project_name VARCHAR(200),
    data_date VARCHAR(8),
    target_value DECIMAL(20,2)
);

ALTER TABLE gl_aslipr_info_error ADD COLUMN IF NOT EXISTS branch VARCHAR(50), ADD COLUMN IF NOT EXISTS curr_code VARCHAR(50),
    ADD COLUMN IF NOT EXISTS project_no VARCHAR(50), ADD COLUMN IF NOT EXISTS project_name VARCHAR(200),
    ADD COLUMN IF NOT EXISTS data_date VARCHAR(8), ADD COLUMN IF NOT EXISTS period_start_balance DECIMAL(20,2),
    ADD COLUMN IF NOT EXISTS period_end_balance DECIMAL(20,2);

ALTER TABLE gl_business_situation_error ADD COLUMN IF NOT EXISTS gl_index_id BIGINT, ADD COLUMN IF NOT EXISTS branch VARCHAR(50),
    ADD COLUMN IF NOT EXISTS curr_code VARCHAR(50), ADD COLUMN IF NOT EXISTS sub_code VARCHAR(50), ADD COLUMN IF NOT EXISTS gl_code VARCHAR(50),
    ADD COLUMN IF NOT EXISTS gl_code_desc VARCHAR(200), ADD COLUMN IF NOT EXISTS data_date VARCHAR(8),
    ADD COLUMN IF NOT EXISTS dr_amount DECIMAL(20,2), ADD COLUMN IF NOT EXISTS cr_amount DECIMAL(20,2),
    ADD COLUMN IF NOT EXISTS dr_balance DECIMAL(20,2), ADD COLUMN IF NOT EXISTS cr_balance DECIMAL(20,2);

ALTER TABLE gl_income_statement_error ADD COLUMN IF NOT EXISTS branch VARCHAR(50), ADD COLUMN IF NOT EXISTS curr_code VARCHAR(50),
    ADD COLUMN IF NOT EXISTS project_no VARCHAR(50), ADD COLUMN IF NOT EXISTS project_name VARCHAR(200),
    ADD COLUMN IF NOT EXISTS data_date VARCHAR(8), ADD COLUMN IF NOT EXISTS amount DECIMAL(20,2), ADD COLUMN IF NOT EXISTS balance DECIMAL(20,2);

ALTER TABLE gl_profits_statement_error ADD COLUMN IF NOT EXISTS branch VARCHAR(50), ADD COLUMN IF NOT EXISTS curr_code VARCHAR(50),
    ADD COLUMN IF NOT EXISTS project_no VARCHAR(50), ADD COLUMN IF NOT EXISTS project_name VARCHAR(200),
    ADD COLUMN IF NOT EXISTS data_date VARCHAR(8), ADD COLUMN IF NOT EXISTS target_value DECIMAL(20,2);

ALTER TABLE gl_aslipr_info_old ADD COLUMN IF NOT EXISTS year_end_flag VARCHAR(50);

ALTER TABLE gl_income_statement_old ADD COLUMN IF NOT EXISTS year_end_flag VARCHAR(50);

ALTER TABLE gl_profits_statement_old ADD COLUMN IF NOT EXISTS year_end_flag VARCHAR(50);

ALTER TABLE gl_business_situation_old ADD COLUMN IF NOT EXISTS gl_index_id BIGINT;

CREATE TABLE IF NOT EXISTS gl_credit_source (
    system_id VARCHAR(50),
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    client_no VARCHAR(50),
    int_amt DECIMAL(20,2),
    tran_date DATE
);

CREATE TABLE IF NOT EXISTS gl_system_def (
    system_id VARCHAR(50) NOT NULL,
    system_id_desc VARCHAR(200),
    PRIMARY KEY (system_id)
);

CREATE TABLE IF NOT EXISTS gl_tran_hist_cbi (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    gl_seq_no VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    reference VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    complete_flag VARCHAR(10),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_tran_hist_ifbm (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    gl_seq_no VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    reference VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    complete_flag VARCHAR(10),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_tran_hist_rlcs (
    index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    gl_seq_no VARCHAR(50),
    tran_date DATE,
    amount DECIMAL(20,2),
    amt_type VARCHAR(50),
    accounting_status VARCHAR(50),
    reference VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    complete_flag VARCHAR(10),
    PRIMARY KEY (index_id)
);

ALTER TABLE gl_tran_hist_t24 ADD COLUMN IF NOT EXISTS system_id VARCHAR(50), ADD COLUMN IF NOT EXISTS gl_seq_no VARCHAR(50),
    ADD COLUMN IF NOT EXISTS amount DECIMAL(20,2), ADD COLUMN IF NOT EXISTS amt_type VARCHAR(50),
    ADD COLUMN IF NOT EXISTS accounting_status VARCHAR(50), ADD COLUMN IF NOT EXISTS reference VARCHAR(50),
    ADD COLUMN IF NOT EXISTS busi_prod VARCHAR(50), ADD COLUMN IF NOT EXISTS prod_type VARCHAR(50),
    ADD COLUMN IF NOT EXISTS branch VARCHAR(50), ADD COLUMN IF NOT EXISTS ccy VARCHAR(50),
    ADD COLUMN IF NOT EXISTS cr_dr_ind VARCHAR(50), ADD COLUMN IF NOT EXISTS complete_flag VARCHAR(10);

ALTER TABLE gl_source_system_def ADD COLUMN IF NOT EXISTS deal_date DATE, ADD COLUMN IF NOT EXISTS timer_status VARCHAR(10);

ALTER TABLE bs_file_check ADD COLUMN IF NOT EXISTS send_type VARCHAR(50), ADD COLUMN IF NOT EXISTS import_file_flag VARCHAR(10);

ALTER TABLE bs_file_check_bak ADD COLUMN IF NOT EXISTS send_type VARCHAR(50), ADD COLUMN IF NOT EXISTS import_file_flag VARCHAR(10);

ALTER TABLE bs_gl_tran_hist ADD COLUMN IF NOT EXISTS batch_no VARCHAR(50);

ALTER TABLE bs_gl_tran_hist_bak ADD COLUMN IF NOT EXISTS batch_no VARCHAR(50);

ALTER TABLE bs_gl_tran_hist_wipe ADD COLUMN IF NOT EXISTS batch_no VARCHAR(50);

CREATE TABLE IF NOT EXISTS gl_fin_sale (
    tran_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    sale_amount DECIMAL(20,2),
    PRIMARY KEY (tran_date, branch, ccy)
);

ALTER TABLE gl_transfer_type ADD COLUMN IF NOT EXISTS transfer_flag VARCHAR(10);
ALTER TABLE gl_fm_branch ADD COLUMN IF NOT EXISTS tax_rpt_branch VARCHAR(20);
ALTER TABLE gl_fm_branch ADD COLUMN IF NOT EXISTS foreign_earnings_branch VARCHAR(20);
ALTER TABLE gl_fm_branch ADD COLUMN IF NOT EXISTS base_earnings_branch VARCHAR(20);
ALTER TABLE gl_fm_branch ADD COLUMN IF NOT EXISTS ccy_ctrl_branch VARCHAR(20);
ALTER TABLE gl_fm_branch ADD COLUMN IF NOT EXISTS ft_foreign_earnings_branch VARCHAR(20);
ALTER TABLE gl_fm_branch ADD COLUMN IF NOT EXISTS ft_base_earnings_branch VARCHAR(20);
ALTER TABLE gl_fm_branch ADD COLUMN IF NOT EXISTS profit_center VARCHAR(20);
ALTER TABLE gl_subject ADD COLUMN IF NOT EXISTS item_segregation VARCHAR(50);
ALTER TABLE gl_subject ADD COLUMN IF NOT EXISTS range_no VARCHAR(50);
ALTER TABLE gl_business_unit ADD COLUMN IF NOT EXISTS last_revalue_date DATE;
ALTER TABLE gl_business_unit ADD COLUMN IF NOT EXISTS next_revalue_date DATE;
ALTER TABLE gl_business_unit ADD COLUMN IF NOT EXISTS revalue_freq VARCHAR(10);
ALTER TABLE gl_business_unit ADD COLUMN IF NOT EXISTS revalue_rate_type VARCHAR(50);
ALTER TABLE gl_post ADD COLUMN IF NOT EXISTS balance_deal_flag VARCHAR(10);
ALTER TABLE gl_post_hist ADD COLUMN IF NOT EXISTS balance_deal_flag VARCHAR(10);
ALTER TABLE gl_error_post_hist ADD COLUMN IF NOT EXISTS balance_deal_flag VARCHAR(10);
ALTER TABLE gl_system_settle_post ADD COLUMN IF NOT EXISTS balance_deal_flag VARCHAR(10);
ALTER TABLE mul_gl_post ADD COLUMN IF NOT EXISTS balance_deal_flag VARCHAR(10);
ALTER TABLE mul_gl_post_hist ADD COLUMN IF NOT EXISTS balance_deal_flag VARCHAR(10);
ALTER TABLE gl_acct ADD COLUMN IF NOT EXISTS period_no VARCHAR(50);
ALTER TABLE gl_tax_rate_define ADD COLUMN IF NOT EXISTS tax_type VARCHAR(50);
ALTER TABLE gl_tax_rate_define ADD COLUMN IF NOT EXISTS surtax_accr_freq VARCHAR(10);
ALTER TABLE gl_tax_rate_define ADD COLUMN IF NOT EXISTS surtax_last_accr_date DATE;
ALTER TABLE gl_tax_rate_define ADD COLUMN IF NOT EXISTS surtax_next_accr_date DATE;
ALTER TABLE gl_tax_rate_define ADD COLUMN IF NOT EXISTS tax_exp_gl_code VARCHAR(50);
ALTER TABLE gl_tax_rate_define ADD COLUMN IF NOT EXISTS tax_payable_gl_code VARCHAR(50);
ALTER TABLE gl_flat_plate_param ADD COLUMN IF NOT EXISTS flat_base_gl_code VARCHAR(50);
ALTER TABLE gl_period ADD COLUMN IF NOT EXISTS period_no VARCHAR(50);
ALTER TABLE gl_fm_currency ADD COLUMN IF NOT EXISTS deci_places VARCHAR(2);

CREATE TABLE IF NOT EXISTS gl_transfer_def (
    seq_no VARCHAR(50) NOT NULL,
    out_branch VARCHAR(50) NOT NULL,
    out_subject_code VARCHAR(50) NOT NULL,
    in_branch VARCHAR(50),
    in_subject_code VARCHAR(50) NOT NULL,
    transfer_prop VARCHAR(20),
    transfer_way VARCHAR(10),
    PRIMARY KEY (seq_no, out_branch, out_subject_code, in_subject_code)
);

CREATE TABLE IF NOT EXISTS gl_transfer_log (
    log_id BIGINT NOT NULL AUTO_INCREMENT,
    seq_no VARCHAR(50),
    reference VARCHAR(50),
    tran_date DATE,
    branch VARCHAR(50),
    ccy VARCHAR(10),
    out_subject_code VARCHAR(50),
    in_branch VARCHAR(50),
    in_subject_code VARCHAR(50),
    amount DECIMAL(20,2),
    PRIMARY KEY (log_id)
);

CREATE TABLE IF NOT EXISTS gl_adjust_def (
    seq_no VARCHAR(50) NOT NULL,
    last_adjust_date DATE,
    next_adjust_date DATE,
    period_freq VARCHAR(10),
    fc_adjust_flag VARCHAR(1),
    PRIMARY KEY (seq_no)
);

CREATE TABLE IF NOT EXISTS gl_ccy_adjust_table (
    ccy VARCHAR(10) NOT NULL,
    adjust_ccy VARCHAR(10),
    rate_type VARCHAR(50),
    subject_code VARCHAR(50),
    PRIMARY KEY (ccy)
);

CREATE TABLE IF NOT EXISTS gl_currency_seqno_def (
    ccy VARCHAR(10) NOT NULL,
    seq_no VARCHAR(50),
    PRIMARY KEY (ccy)
);

CREATE TABLE IF NOT EXISTS gl_irl_exchange_type (
    rate_type VARCHAR(50) NOT NULL,
    hbd_flag VARCHAR(1),
    PRIMARY KEY (rate_type)
);

CREATE TABLE IF NOT EXISTS gl_busi_param (
    param_id VARCHAR(10) NOT NULL DEFAULT '1',
    flat_type VARCHAR(10),
    second_flat_type VARCHAR(10),
    PRIMARY KEY (param_id)
);

CREATE TABLE IF NOT EXISTS gl_ccy_ctrl_acct_tbl (
    gl_code VARCHAR(50) NOT NULL,
    ccy VARCHAR(10) NOT NULL,
    calculate_type VARCHAR(10),
    gl_code_loss VARCHAR(50),
    gl_code_profit VARCHAR(50),
    last_revalue_date DATE,
    next_revalue_date DATE,
    rate_type VARCHAR(50),
    remove_system_id VARCHAR(50),
    revalue_freq VARCHAR(10),
    year_end_reversal VARCHAR(1),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_code, ccy)
);

CREATE TABLE IF NOT EXISTS gl_exchange_settlement_detail (
    gl_index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(10),
    subject_code VARCHAR(50),
    system_id VARCHAR(50),
    group_client VARCHAR(50),
    tran_date DATE,
    balance_way VARCHAR(1),
    balance DECIMAL(20,2),
    revalue_rate DECIMAL(18,8),
    revalue_balance DECIMAL(20,2),
    seq_no VARCHAR(50),
    cny_balance_way VARCHAR(1),
    cny_balance DECIMAL(20,2),
    diff_balance DECIMAL(20,2),
    company VARCHAR(50),
    reversal_flag VARCHAR(1),
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_foreign_revalue_detail (
    gl_index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    company VARCHAR(50),
    subject_code VARCHAR(50),
    tran_date DATE,
    dr_revalue_balance DECIMAL(20,2),
    cr_revalue_balance DECIMAL(20,2),
    diff_balance DECIMAL(20,2),
    reversal_flag VARCHAR(1),
    system_id VARCHAR(50),
    group_client VARCHAR(50),
    tran_timestamp VARCHAR(50),
    channel_seq_no VARCHAR(100),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_foreign_calculate_detail (
    gl_index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(10),
    subject_code VARCHAR(50),
    tran_date DATE,
    balance_way VARCHAR(1),
    revalue_rate DECIMAL(18,8),
    balance DECIMAL(20,2),
    revalue_balance DECIMAL(20,2),
    tran_timestamp VARCHAR(50),
    company VARCHAR(50),
    system_id VARCHAR(50),
    channel_seq_no VARCHAR(100),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_tax_exchange_param (
    rate_type VARCHAR(50) NOT NULL,
    effect_flag VARCHAR(1),
    exchange_freq VARCHAR(10),
    gl_code VARCHAR(50),
    gl_exchange_code VARCHAR(50),
    last_exchange_date DATE,
    next_exchange_date DATE,
    vat_report_rate_type VARCHAR(50),
    PRIMARY KEY (rate_type)
);

CREATE TABLE IF NOT EXISTS gl_tax_exchange_hist (
    gl_index_id BIGINT NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(10),
    client_no VARCHAR(50),
    gl_code VARCHAR(50),
    acct_seq_no VARCHAR(50),
    profit_center VARCHAR(50),
    tran_date DATE,
    ccy_rate DECIMAL(18,8),
    base_amt DECIMAL(20,2),
    base_equiv_amt DECIMAL(20,2),
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_exchange_tran (
    reference VARCHAR(50) NOT NULL,
    tran_type VARCHAR(50),
    tran_date DATE,
    tran_branch VARCHAR(50),
    exchange_type VARCHAR(10),
    create_user_id VARCHAR(50),
    appr_user_id VARCHAR(50),
    narrative TEXT,
    project_no VARCHAR(50),
    project_type VARCHAR(50),
    ca_tt_flag VARCHAR(10),
    channel_seq_no VARCHAR(50),
    status VARCHAR(10),
    PRIMARY KEY (reference)
);

CREATE TABLE IF NOT EXISTS gl_tax_free_define (
    gl_tax_free_no VARCHAR(50) NOT NULL,
    calc_freq VARCHAR(10),
    next_calc_date DATE,
    unmana_invat_glcode VARCHAR(50),
    outmana_tax_free_glcode VARCHAR(50),
    unserv_invat_glcode VARCHAR(50),
    outserv_tax_free_glcode VARCHAR(50),
    out_payable_surtax_glcode VARCHAR(50),
    PRIMARY KEY (gl_tax_free_no)
);

CREATE TABLE IF NOT EXISTS gl_tax_rate_info (
    tax_rate_type VARCHAR(50) NOT NULL,
    tax_rate DECIMAL(12,6),
    PRIMARY KEY (tax_rate_type)
);

CREATE TABLE IF NOT EXISTS gl_tax_sales_statistics (
    stat_month VARCHAR(6) NOT NULL,
    stat_type VARCHAR(1) NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(10) NOT NULL,
    rate_type VARCHAR(50) NOT NULL,
    sales_amt DECIMAL(20,2),
    tax_amt DECIMAL(20,2),
    ccy_rate DECIMAL(18,8),
    base_sales_amt DECIMAL(20,2),
    base_tax_amt DECIMAL(20,2),
    PRIMARY KEY (stat_month, stat_type, branch, ccy, rate_type)
);

CREATE TABLE IF NOT EXISTS gl_vat_calc_hist (
    tran_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    company VARCHAR(50),
    reference VARCHAR(50),
    post_date DATE,
    amount_vat DECIMAL(20,2),
    gjs_sale_amount DECIMAL(20,2),
    amount_cot DECIMAL(20,2),
    PRIMARY KEY (tran_date, branch)
);

CREATE TABLE IF NOT EXISTS gl_reserve_define (
    reserve_type VARCHAR(50) NOT NULL,
    ccy VARCHAR(10),
    base_gl_code VARCHAR(50),
    reserve_rate DECIMAL(12,6),
    reserve_gl_code VARCHAR(50),
    settle_gl_code VARCHAR(50),
    PRIMARY KEY (reserve_type)
);

CREATE TABLE IF NOT EXISTS gl_reserve_calc (
    tran_date DATE NOT NULL,
    reserve_type VARCHAR(50) NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(10),
    base_amt DECIMAL(20,2),
    reserve_amt DECIMAL(20,2),
    status VARCHAR(1),
    PRIMARY KEY (tran_date, reserve_type, branch)
);

CREATE TABLE IF NOT EXISTS bs_eod_post_source (
    gl_index_id BIGINT NOT NULL AUTO_INCREMENT,
    channel_seq_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    narrative TEXT,
    card_prod_no VARCHAR(50),
    card_prod_type VARCHAR(50),
    tran_date DATE,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS bs_eod_post_error (
    gl_index_id BIGINT NOT NULL,
    channel_seq_no VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    narrative TEXT,
    card_prod_no VARCHAR(50),
    card_prod_type VARCHAR(50),
    tran_date DATE,
    error_desc TEXT,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS bs_eod_post_sum_source (
    system_id VARCHAR(50) NOT NULL,
    tran_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    PRIMARY KEY (system_id, tran_date, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS bs_eod_post_mult_sum (
    system_id VARCHAR(50) NOT NULL,
    tran_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    dr_count INT,
    cr_count INT,
    PRIMARY KEY (system_id, tran_date, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS bs_eod_post_sum_error (
    system_id VARCHAR(50) NOT NULL,
    tran_date DATE NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    sum_dr_amount DECIMAL(20,2),
    sum_cr_amount DECIMAL(20,2),
    dr_amount DECIMAL(20,2),
    cr_amount DECIMAL(20,2),
    error_desc TEXT,
    PRIMARY KEY (system_id, tran_date, branch, ccy, gl_code)
);

CREATE TABLE IF NOT EXISTS eod_tax_free_source (
    gl_index_id BIGINT NOT NULL AUTO_INCREMENT,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    amount DECIMAL(20,2),
    narrative TEXT,
    tran_date DATE,
    PRIMARY KEY (gl_index_id)
);

CREATE TABLE IF NOT EXISTS gl_txn_credit (
    system_id VARCHAR(50) NOT NULL,
    reference VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    amount DECIMAL(20,2),
    tran_date DATE,
    PRIMARY KEY (system_id, reference)
);

-- 来源系统日终附加分录(按来源系统分区)及其源表
CREATE TABLE IF NOT EXISTS gl_post_attach_source (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50) NOT NULL,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(50),
    amount DECIMAL(20,2),
    post_date DATE,
    PRIMARY KEY (gl_index_id, system_id)
) PARTITION BY LIST COLUMNS (system_id) (
    PARTITION p_auto_cbs VALUES IN ('CBS'),
    PARTITION p_auto_cbib VALUES IN ('CBIB'),
    PARTITION p_auto_ifbm VALUES IN ('IFBM'),
    PARTITION p_auto_rlcs VALUES IN ('RLCS'),
    PARTITION p_auto_fms VALUES IN ('FMS'),
    PARTITION p_auto_stp VALUES IN ('STP'),
    PARTITION p_other DEFAULT
);

-- 分户余额导入失败或不参加总分核对的分户
CREATE TABLE IF NOT EXISTS gl_error_ledger_info (
    gl_index_id BIGINT NOT NULL,
    system_id VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    company VARCHAR(50),
    busi_prod VARCHAR(50),
    acct_internal_key BIGINT,
    base_acct_no VARCHAR(50),
    accounting_status VARCHAR(50),
    amt_type VARCHAR(50),
    tran_date DATE,
    error_desc TEXT,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (gl_index_id)
);

-- CBI源表分户余额
CREATE TABLE IF NOT EXISTS gl_ledger_acct_bal_cbi (
    seq_no BIGINT,
    system_id VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    company VARCHAR(50),
    busi_prod VARCHAR(50),
    acct_internal_key BIGINT NOT NULL,
    base_acct_no VARCHAR(50),
    accounting_status VARCHAR(50),
    amt_type VARCHAR(50) NOT NULL,
    balance DECIMAL(20,2),
    tran_date DATE NOT NULL,
    file_name VARCHAR(500),
    PRIMARY KEY (system_id, acct_internal_key, amt_type, tran_date)
);

-- IFBM源表分户余额
CREATE TABLE IF NOT EXISTS gl_ledger_acct_bal_ifbm (
    seq_no BIGINT,
    system_id VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    company VARCHAR(50),
    busi_prod VARCHAR(50),
    acct_internal_key BIGINT NOT NULL,
    base_acct_no VARCHAR(50),
    accounting_status VARCHAR(50),
    amt_type VARCHAR(50) NOT NULL,
    balance DECIMAL(20,2),
    tran_date DATE NOT NULL,
    file_name VARCHAR(500),
    PRIMARY KEY (system_id, acct_internal_key, amt_type, tran_date)
);

-- RLCS源表分户余额
CREATE TABLE IF NOT EXISTS gl_ledger_acct_bal_rlcs (
    seq_no BIGINT,
    system_id VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    company VARCHAR(50),
    busi_prod VARCHAR(50),
    acct_internal_key BIGINT NOT NULL,
    base_acct_no VARCHAR(50),
    accounting_status VARCHAR(50),
    amt_type VARCHAR(50) NOT NULL,
    balance DECIMAL(20,2),
    tran_date DATE NOT NULL,
    file_name VARCHAR(500),
    PRIMARY KEY (system_id, acct_internal_key, amt_type, tran_date)
);

-- T24源表分户余额
CREATE TABLE IF NOT EXISTS gl_ledger_acct_bal_t24 (
    seq_no BIGINT,
    system_id VARCHAR(50) NOT NULL,
    branch VARCHAR(50),
    ccy VARCHAR(50),
    company VARCHAR(50),
    busi_prod VARCHAR(50),
    acct_internal_key BIGINT NOT NULL,
    base_acct_no VARCHAR(50),
    accounting_status VARCHAR(50),
    amt_type VARCHAR(50) NOT NULL,
    balance DECIMAL(20,2),
    tran_date DATE NOT NULL,
    file_name VARCHAR(500),
    PRIMARY KEY (system_id, acct_internal_key, amt_type, tran_date)
);

CREATE TABLE IF NOT EXISTS gl_adjust_param (
    project_no VARCHAR(50) NOT NULL,
    project_name VARCHAR(200),
    status VARCHAR(10),
    adjust_freq VARCHAR(10),
    auto_reversal_flag VARCHAR(10),
    last_deal_date DATE,
    next_deal_date DATE,
    PRIMARY KEY (project_no)
);

CREATE TABLE IF NOT EXISTS gl_adjust_param_detail (
    project_no VARCHAR(50) NOT NULL,
    branch VARCHAR(50) NOT NULL,
    ccy VARCHAR(50) NOT NULL,
    gl_code VARCHAR(50) NOT NULL,
    dr_cr_flag VARCHAR(10) NOT NULL,
    group_client VARCHAR(50),
    base_branch VARCHAR(50),
    base_subject VARCHAR(50),
    amt_rule VARCHAR(50),
    diff_subject VARCHAR(50),
    narrative TEXT,
    PRIMARY KEY (project_no, branch, ccy, gl_code, dr_cr_flag)
);

CREATE TABLE IF NOT EXISTS gl_adjust_rpt_log (
    index_id BIGINT NOT NULL AUTO_INCREMENT,
    tran_date DATE,
    branch VARCHAR(50),
    gl_code VARCHAR(50),
    ccy VARCHAR(50),
    actual_bal DECIMAL(20,2),
    base_bal DECIMAL(20,2),
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_post_unreal (
    index_id BIGINT NOT NULL,
    gl_index_id BIGINT,
    reference VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    cr_dr_ind VARCHAR(10),
    amount DECIMAL(20,2),
    seq_no VARCHAR(50),
    client_no VARCHAR(50),
    profit_center VARCHAR(50),
    system_id VARCHAR(50),
    group_client VARCHAR(50),
    period_no VARCHAR(50),
    company VARCHAR(50),
    source_module VARCHAR(50),
    status VARCHAR(10),
    post_date DATE,
    value_date DATE,
    narrative TEXT,
    tran_timestamp VARCHAR(50),
    PRIMARY KEY (index_id)
);
