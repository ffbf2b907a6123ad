-- Stands in for SQL Server's system views, on H2 in MSSQLServer mode; the tester's data script fills them.
CREATE SCHEMA IF NOT EXISTS sys;
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE TABLE sys.dm_os_performance_counters(object_name VARCHAR(256), counter_name VARCHAR(256), instance_name VARCHAR(256), cntr_value BIGINT, cntr_type INT);
CREATE TABLE dbo.SysperfInfo(object_name VARCHAR(256), counter_name VARCHAR(256), instance_name VARCHAR(256), cntr_value BIGINT, cntr_type INT);
CREATE TABLE sys.databases(name VARCHAR(256), database_id INT PRIMARY KEY, state INT DEFAULT 0);
CREATE TABLE sys.objects(object_id INT PRIMARY KEY, name VARCHAR(256), type VARCHAR(8));
CREATE TABLE sys.indexes(object_id INT, index_id INT, name VARCHAR(256), type_desc VARCHAR(64));
CREATE TABLE sys.dm_db_index_usage_stats(database_id INT, object_id INT, index_id INT, user_seeks BIGINT, user_scans BIGINT, user_lookups BIGINT, user_updates BIGINT);
CREATE TABLE sys.stub_serverproperty(name VARCHAR(128) PRIMARY KEY, val VARCHAR(128));
CREATE ALIAS db_name FOR 'stubs.MsSqlFunctions.dbName';
CREATE ALIAS objectproperty FOR 'stubs.MsSqlFunctions.objectProperty';
CREATE ALIAS SERVERPROPERTY FOR 'stubs.MsSqlFunctions.serverProperty';
