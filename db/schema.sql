-- Rental database schema (MariaDB). Hand-written to match the JPA entities in src/main/java/entity.
-- Run as root through the socket:  mysql -uroot < db/schema.sql
-- Re-runnable: it drops and recreates the database `rental` and (re)grants user rental/rental.
--
-- Column names follow the entities' @Column / @JoinColumn annotations. Some columns are nullable
-- although the entity says nullable=false, because the code never fills them:
-- payment.MemoNo, contract.DateIssued, contract.EscalationDate, contract.ApprovedBy,
-- memo.ApprovedDate, and every CreatedID (entities are built before anybody logs in).
-- contract.SalesmanCode is nullable too: the contract screen does not require an agent.

DROP DATABASE IF EXISTS rental;
CREATE DATABASE rental CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;

CREATE USER IF NOT EXISTS 'rental'@'localhost' IDENTIFIED BY 'rental';
CREATE USER IF NOT EXISTS 'rental'@'127.0.0.1' IDENTIFIED BY 'rental';
GRANT ALL PRIVILEGES ON rental.* TO 'rental'@'localhost';
GRANT ALL PRIVILEGES ON rental.* TO 'rental'@'127.0.0.1';
FLUSH PRIVILEGES;

USE rental;

-- ---------------------------------------------------------------- access control

CREATE TABLE usergroup (
    GroupCode     VARCHAR(15)  NOT NULL,
    Rights        TEXT         NULL,          -- one right a line, e.g. "Company - View"
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PRIMARY KEY (GroupCode)
) ENGINE=InnoDB;

CREATE TABLE user (
    UserCode      VARCHAR(15)  NOT NULL,
    Password      VARCHAR(45)  NOT NULL,      -- plain text, compared as is
    GroupCode     VARCHAR(15)  NOT NULL,
    LastName      VARCHAR(45)  NULL,
    FirstName     VARCHAR(45)  NULL,
    MiddleName    VARCHAR(45)  NULL,
    Folder        VARCHAR(255) NULL,
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PRIMARY KEY (UserCode),
    CONSTRAINT fk_user_usergroup FOREIGN KEY (GroupCode) REFERENCES usergroup (GroupCode)
) ENGINE=InnoDB;

-- The program's version row. Left EMPTY: MainMDI.checkVer inserts version 1.00 and upgrades it.
CREATE TABLE system (
    ID            TINYINT(1)   NOT NULL,
    Version       VARCHAR(10)  NULL,
    PRIMARY KEY (ID)
) ENGINE=InnoDB;

-- Last number handed out per series prefix ("C-", "AR-202612-"); rows are created on demand.
CREATE TABLE series (
    SeriesCode    VARCHAR(20)  NOT NULL,
    LastNumber    INT          NOT NULL DEFAULT 0,
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PRIMARY KEY (SeriesCode)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------- masters

CREATE TABLE company (
    CompanyCode   VARCHAR(45)   NOT NULL,
    CompanyName   VARCHAR(100)  NOT NULL,
    Address1      VARCHAR(255)  NULL,
    Person        VARCHAR(100)  NULL,
    Position      VARCHAR(100)  NULL,
    Tin           VARCHAR(45)   NULL,
    PlaceIssued   VARCHAR(75)   NULL,
    DateIssued    DATE          NULL,
    Detail1       VARCHAR(1000) NULL,
    Status        CHAR(1)       NOT NULL DEFAULT 'A',
    CreatedID     VARCHAR(15)   NULL,
    CreatedDate   DATETIME      NULL,
    UpdatedID     VARCHAR(15)   NULL,
    UpdatedDate   DATETIME      NULL,
    PRIMARY KEY (CompanyCode)
) ENGINE=InnoDB;

CREATE TABLE building (
    BuildingCode    VARCHAR(15)  NOT NULL,
    BuildingName    VARCHAR(100) NOT NULL,
    CompanyCode     VARCHAR(45)  NOT NULL,
    ElectricityRate DOUBLE       NULL,
    WaterRate       DOUBLE       NULL,
    CreatedID       VARCHAR(15)  NULL,
    CreatedDate     DATETIME     NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (BuildingCode),
    CONSTRAINT fk_building_company FOREIGN KEY (CompanyCode) REFERENCES company (CompanyCode)
) ENGINE=InnoDB;

CREATE TABLE unit (
    UnitID               BIGINT       NOT NULL AUTO_INCREMENT,
    UnitName             VARCHAR(45)  NOT NULL,
    BuildingCode         VARCHAR(15)  NOT NULL,
    SquareMeters         DOUBLE       NOT NULL DEFAULT 0,
    AlfrescoSquareMeters DOUBLE       NOT NULL DEFAULT 0,
    Status               CHAR(1)      NOT NULL DEFAULT 'A',
    CreatedID            VARCHAR(15)  NULL,
    CreatedDate          DATETIME     NULL,
    UpdatedID            VARCHAR(15)  NULL,
    UpdatedDate          DATETIME     NULL,
    PRIMARY KEY (UnitID),
    CONSTRAINT fk_unit_building FOREIGN KEY (BuildingCode) REFERENCES building (BuildingCode)
) ENGINE=InnoDB;

CREATE TABLE bank (
    BankCode      VARCHAR(15)  NOT NULL,
    BankName      VARCHAR(100) NOT NULL,
    Status        CHAR(1)      NOT NULL DEFAULT 'A',
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PRIMARY KEY (BankCode)
) ENGINE=InnoDB;

CREATE TABLE salesman (
    SalesmanCode  VARCHAR(15)  NOT NULL,
    SalesmanName  VARCHAR(100) NOT NULL,
    Status        CHAR(1)      NOT NULL DEFAULT 'A',
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PRIMARY KEY (SalesmanCode)
) ENGINE=InnoDB;

CREATE TABLE supplier (
    SupplierCode  VARCHAR(15)  NOT NULL,
    SupplierName  VARCHAR(100) NOT NULL,
    Status        CHAR(1)      NOT NULL DEFAULT 'A',
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PRIMARY KEY (SupplierCode)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------- contracts

CREATE TABLE contract (
    ContractNo            VARCHAR(15)  NOT NULL,
    CustomerName          VARCHAR(100) NOT NULL,
    Address               VARCHAR(255) NULL,
    Tin                   VARCHAR(255) NULL,
    DateIssued            DATE         NULL,
    PlaceIssued           VARCHAR(75)  NULL,
    RentRate              DOUBLE       NOT NULL DEFAULT 0,
    DeclaredRent          DOUBLE       NOT NULL DEFAULT 0,
    AlfrescoRentRate      DOUBLE       NOT NULL DEFAULT 0,
    CusaCharge            DOUBLE       NOT NULL DEFAULT 0,
    ContractStart         DATETIME     NOT NULL,
    ContractEnd           DATETIME     NOT NULL,
    Years                 INT          NOT NULL DEFAULT 0,
    Deposit               DOUBLE       NOT NULL DEFAULT 0,
    ApprovedBy            VARCHAR(15)  NULL,
    BuildingCode          VARCHAR(15)  NOT NULL,
    ApprovedDate          DATETIME     NULL,
    Status                CHAR(1)      NOT NULL,
    WaterStatus           CHAR(1)      NOT NULL,
    ElectricityStatus     CHAR(1)      NOT NULL,
    WaterMultiplier       INT          NOT NULL DEFAULT 1,
    ElectricityMultiplier INT          NOT NULL DEFAULT 1,
    PaymentType           CHAR(1)      NOT NULL,
    CreatedID             VARCHAR(15)  NULL,
    CreatedDate           DATETIME     NULL,
    UpdatedID             VARCHAR(15)  NULL,
    UpdatedDate           DATETIME     NULL,
    NumberOfMonths        INT          NOT NULL DEFAULT 0,
    EscalationRate        DOUBLE       NULL,
    EscalationType        CHAR(1)      NULL,
    EscalationDate        DATETIME     NULL,
    NumberOfMonthsDeposit INT          NOT NULL DEFAULT 0,
    ConstructionBond      DOUBLE       NULL,
    SalesmanCode          VARCHAR(15)  NULL,
    Industry              VARCHAR(255) NULL,
    Email                 VARCHAR(255) NULL,
    PRIMARY KEY (ContractNo),
    CONSTRAINT fk_contract_approvedby FOREIGN KEY (ApprovedBy)   REFERENCES user (UserCode),
    CONSTRAINT fk_contract_building   FOREIGN KEY (BuildingCode) REFERENCES building (BuildingCode),
    CONSTRAINT fk_contract_salesman   FOREIGN KEY (SalesmanCode) REFERENCES salesman (SalesmanCode)
) ENGINE=InnoDB;

CREATE TABLE unitcontract (
    UnitContractID BIGINT      NOT NULL AUTO_INCREMENT,
    ContractNo     VARCHAR(15) NULL,
    UnitID         BIGINT      NULL,
    PRIMARY KEY (UnitContractID),
    CONSTRAINT fk_unitcontract_contract FOREIGN KEY (ContractNo) REFERENCES contract (ContractNo),
    CONSTRAINT fk_unitcontract_unit     FOREIGN KEY (UnitID)     REFERENCES unit (UnitID)
) ENGINE=InnoDB;

CREATE TABLE contractfile (
    ContractFileID BIGINT       NOT NULL AUTO_INCREMENT,
    ContractNo     VARCHAR(15)  NULL,
    FileName       VARCHAR(255) NULL,
    FileData       LONGBLOB     NULL,
    CreatedID      VARCHAR(15)  NULL,
    CreatedDate    DATETIME     NULL,
    UpdatedID      VARCHAR(15)  NULL,
    UpdatedDate    DATETIME     NULL,
    PRIMARY KEY (ContractFileID),
    CONSTRAINT fk_contractfile_contract FOREIGN KEY (ContractNo) REFERENCES contract (ContractNo)
) ENGINE=InnoDB;

CREATE TABLE bill (
    BillID              BIGINT      NOT NULL AUTO_INCREMENT,
    BillType            CHAR(1)     NOT NULL,
    StartPeriod         DATE        NOT NULL,
    EndPeriod           DATE        NOT NULL,
    Price               DOUBLE      NOT NULL DEFAULT 0,
    CUSA                DOUBLE      NOT NULL DEFAULT 0,
    EscalationRate      FLOAT       NULL,
    VAT                 DOUBLE      NOT NULL DEFAULT 0,
    Withholding         DOUBLE      NOT NULL DEFAULT 0,
    DueAmount           DOUBLE      NOT NULL DEFAULT 0,
    PaidAmount          DOUBLE      NOT NULL DEFAULT 0,
    Status              TINYINT(1)  NOT NULL DEFAULT 0,
    CreatedID           VARCHAR(15) NULL,
    CreatedDate         DATETIME    NULL,
    UpdatedID           VARCHAR(15) NULL,
    UpdatedDate         DATETIME    NULL,
    ContractNo          VARCHAR(15) NOT NULL,
    SOASeries           VARCHAR(45) NULL,
    PreviousReading     DOUBLE      NULL,
    PreviousReadingDate DATETIME    NULL,
    CurrentReading      DOUBLE      NULL,
    CurrentReadingDate  DATETIME    NULL,
    BaseAmount          DOUBLE      NOT NULL DEFAULT 0,
    Vatable             TINYINT(1)  NULL,
    ServiceCharge       DOUBLE      NOT NULL DEFAULT 0,
    PRIMARY KEY (BillID),
    KEY ix_bill_startperiod (StartPeriod),
    CONSTRAINT fk_bill_contract FOREIGN KEY (ContractNo) REFERENCES contract (ContractNo)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------- payments

CREATE TABLE paymentsummary (
    PaymentNo     VARCHAR(20)  NOT NULL,
    ContractNo    VARCHAR(15)  NULL,
    PaymentDate   DATE         NOT NULL,
    TotalAmount   DOUBLE       NOT NULL DEFAULT 0,
    Status        CHAR(1)      NOT NULL DEFAULT 'N',   -- 'N' new, 'A' approved
    ApprovedBy    VARCHAR(15)  NULL,
    ApprovedDate  DATETIME     NULL,
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PRIMARY KEY (PaymentNo),
    CONSTRAINT fk_paymentsummary_contract   FOREIGN KEY (ContractNo) REFERENCES contract (ContractNo),
    CONSTRAINT fk_paymentsummary_approvedby FOREIGN KEY (ApprovedBy) REFERENCES user (UserCode)
) ENGINE=InnoDB;

-- memo.PaymentNo refers to payment.PaymentNo, which is not a key of payment (it is payment's join
-- column to paymentsummary), so no foreign key is declared for it.
CREATE TABLE memo (
    MemoNo        VARCHAR(20)  NOT NULL,
    MemoDate      DATE         NOT NULL,
    Remarks       VARCHAR(255) NULL,
    Remarks2      VARCHAR(255) NULL,
    Status        CHAR(1)      NOT NULL DEFAULT 'N',
    ApprovedBy    VARCHAR(15)  NULL,
    ApprovedDate  DATETIME     NULL,
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NOT NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PaymentNo     VARCHAR(20)  NULL,
    ContractNo    VARCHAR(15)  NULL,
    PreparedBy    VARCHAR(15)  NULL,
    CounterNo     VARCHAR(255) NULL,
    Amount        DOUBLE       NOT NULL DEFAULT 0,
    PRIMARY KEY (MemoNo),
    KEY ix_memo_paymentno (PaymentNo),
    CONSTRAINT fk_memo_approvedby FOREIGN KEY (ApprovedBy) REFERENCES user (UserCode),
    CONSTRAINT fk_memo_contract   FOREIGN KEY (ContractNo) REFERENCES contract (ContractNo),
    CONSTRAINT fk_memo_preparedby FOREIGN KEY (PreparedBy) REFERENCES user (UserCode)
) ENGINE=InnoDB;

CREATE TABLE payment (
    PaymentID     BIGINT       NOT NULL AUTO_INCREMENT,
    PaymentType   CHAR(1)      NOT NULL,
    BankCode      VARCHAR(15)  NULL,
    CheckNo       VARCHAR(45)  NULL,
    DepositDate   DATE         NULL,
    ApprovedDate  DATETIME     NULL,
    PaidAmount    DOUBLE       NOT NULL DEFAULT 0,
    Receipt       VARCHAR(15)  NULL,
    Remarks       VARCHAR(255) NULL,
    CreatedID     VARCHAR(15)  NULL,
    CreatedDate   DATETIME     NOT NULL,
    UpdatedID     VARCHAR(15)  NULL,
    UpdatedDate   DATETIME     NULL,
    PaymentNo     VARCHAR(20)  NOT NULL,
    BillID        BIGINT       NOT NULL,
    MemoNo        VARCHAR(20)  NULL,
    PRIMARY KEY (PaymentID),
    KEY ix_payment_paymentno (PaymentNo),
    CONSTRAINT fk_payment_bank           FOREIGN KEY (BankCode)  REFERENCES bank (BankCode),
    CONSTRAINT fk_payment_paymentsummary FOREIGN KEY (PaymentNo) REFERENCES paymentsummary (PaymentNo),
    CONSTRAINT fk_payment_bill           FOREIGN KEY (BillID)    REFERENCES bill (BillID),
    CONSTRAINT fk_payment_memo           FOREIGN KEY (MemoNo)    REFERENCES memo (MemoNo)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------- seed

-- ADMIN: every right string the program checks.
--  * MainMDI.setMenuEnabled: "<menu item text> - View" for every item except Logout, Exit,
--    Change Password and About. "Expense  - View" has two spaces: the item text is "Expense ".
--    The menus themselves (JMenu) are never checked; their lines are harmless.
--  * PaymentEntry: "<title> - Approve/Print/Edit/Edit Approved/Delete" for the titles
--    "Payment Entry" and "Payables".
INSERT INTO usergroup (GroupCode, Rights, CreatedDate) VALUES
('ADMIN', CONCAT_WS('\n',
    'Company - View',
    'Building - View',
    'Upload Contract - View',
    'Unit - View',
    'Bank - View',
    'Agent - View',
    'Supplier - View',
    'System - View',
    'User Account - View',
    'Access Group - View',
    'Series - View',
    'Contract - View',
    'Payment Entry - View',
    'Payment Update - View',
    'Bounced Payment - View',
    'Billing - View',
    'Expense  - View',
    'Payables - View',
    'Generate SOA - View',
    'Review Payments - View',
    'Payment Summary - View',
    'Monthly Total Rental - View',
    'Tenants - View',
    'Contract End - View',
    'Lacking Checks - View',
    'Skins - View',
    'Change Folder - View',
    'File - View',
    'Masters - View',
    'Client Transactions - View',
    'Supplier Transactions - View',
    'Reports - View',
    'Settings - View',
    'Help - View',
    'Payment Entry - Approve',
    'Payment Entry - Print',
    'Payment Entry - Edit',
    'Payment Entry - Edit Approved',
    'Payment Entry - Delete',
    'Payables - Approve',
    'Payables - Print',
    'Payables - Edit',
    'Payables - Edit Approved',
    'Payables - Delete'), NOW()),
-- CLERK: a group lacking most rights (for tests).
('CLERK', CONCAT_WS('\n',
    'Company - View',
    'Payment Entry - View'), NOW());

INSERT INTO user (UserCode, Password, GroupCode, LastName, FirstName, MiddleName, Folder, CreatedDate) VALUES
('admin', 'admin123', 'ADMIN', 'Admin', 'System', NULL, NULL, NOW()),
('clerk', 'clerk123', 'CLERK', 'Clerk', 'Test', NULL, NULL, NOW());
