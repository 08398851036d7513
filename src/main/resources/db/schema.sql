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
