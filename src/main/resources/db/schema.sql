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
    accounting_branch_flag VARCHAR(1),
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
    narrative VARCHAR(500),
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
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
    narrative VARCHAR(500),
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    data_flag VARCHAR(50),
    data_type VARCHAR(50),
    balance_deal_flag VARCHAR(50),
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
    narrative VARCHAR(500),
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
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
    narrative VARCHAR(500),
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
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
    narrative VARCHAR(500),
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
    gl_index_id BIGINT NOT NULL,
    error_desc VARCHAR(500),
    batch_no VARCHAR(50),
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
    narrative VARCHAR(500),
    source_type VARCHAR(50),
    source_module VARCHAR(50),
    prod_type VARCHAR(50),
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
    wipe_flag VARCHAR(50),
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
    gl_index_id BIGINT NOT NULL,
    error_desc VARCHAR(500),
    batch_no VARCHAR(50),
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
    narrative VARCHAR(500),
    error_desc VARCHAR(500),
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
    narrative VARCHAR(500),
    error_desc VARCHAR(500),
    PRIMARY KEY (seq_no, system_id, tran_date)
);

CREATE TABLE IF NOT EXISTS gl_subject (
    subject_code VARCHAR(50) NOT NULL,
    subject_type VARCHAR(50),
    bspl_type VARCHAR(50),
    PRIMARY KEY (subject_code)
);

CREATE TABLE IF NOT EXISTS gl_source_system_def (
    system_id VARCHAR(50) NOT NULL,
    hist_journal_flag VARCHAR(50),
    PRIMARY KEY (system_id)
);

CREATE TABLE IF NOT EXISTS gl_prod_mapping (
    busi_prod VARCHAR(50) NOT NULL,
    prod_type VARCHAR(50),
    PRIMARY KEY (busi_prod)
);

CREATE TABLE IF NOT EXISTS gl_prod_accounting (
    prod_type VARCHAR(50) NOT NULL,
    accounting_status VARCHAR(50) NOT NULL,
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
    tax_status VARCHAR(50),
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
    narrative VARCHAR(500),
    source_type VARCHAR(50),
    busi_prod VARCHAR(50),
    prod_type VARCHAR(50),
    branch VARCHAR(50),
    ccy VARCHAR(50),
    gl_code VARCHAR(50),
    error_desc VARCHAR(500),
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
    narrative VARCHAR(500),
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
    PRIMARY KEY (index_id)
);

CREATE TABLE IF NOT EXISTS gl_sequence (
    seq_name  VARCHAR(100) NOT NULL,
    seq_value BIGINT       NOT NULL,
    PRIMARY KEY (seq_name)
);
