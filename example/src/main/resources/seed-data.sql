-- A little seed data for the platform tables: the top unit, two OSs whose OS_URL lists Focus app
-- symbols, their menus, pages and APIs. No users: they come from the sync.
INSERT INTO F_UNITINFO (UNIT_CODE, PARENT_UNIT, UNIT_NAME, TOP_UNIT, UNIT_PATH, IS_VALID)
    VALUES ('T01', NULL, '集团', 'T01', '/T01', 'T');

INSERT INTO F_OS_INFO (OS_ID, OS_NAME, OS_URL, TOP_UNIT) VALUES
    ('APP01', '客户管理应用', 'crm,hr', 'T01'),
    ('APP02', '人事应用', 'hr', 'T01');

INSERT INTO F_OPTINFO (OPT_ID, OPT_NAME, PRE_OPT_ID, TOP_OPT_ID, OS_ID) VALUES
    ('M01', '客户管理', 'APP01', 'APP01', 'APP01'),
    ('M02', '客户列表', 'M01', 'APP01', 'APP01'),
    ('M03', '人员管理', 'APP02', 'APP02', 'APP02');

INSERT INTO M_META_FORM_MODEL (MODEL_ID, MODEL_NAME, OPT_ID) VALUES
    ('P01', '客户表单', 'M02'),
    ('P02', '客户总览', 'M01'),
    ('P03', '人员表单', 'M03');

-- task types: 1 GET, 3 POST, 5 PUT, 6 DELETE; 2 is none of them
INSERT INTO Q_DATA_PACKET (PACKET_ID, PACKET_NAME, TASK_TYPE, OPT_ID) VALUES
    ('crm-customer-list', '客户列表', '1', 'M02'),
    ('crm-customer-save', '保存客户', '3', 'M02'),
    ('crm-customer-update', '修改客户', '5', 'M01'),
    ('crm-customer-delete', '删除客户', '6', 'M01'),
    ('crm-customer-report', '客户日报', '2', 'M01'),
    ('hr-staff-list', '人员列表', '1', 'M03');
