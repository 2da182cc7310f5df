# MO table (MariaDB/MySQL): mo_queue, or mo_queue_yyyyMM with create-motable=month.
# Run by MODbms through CommonDbms.createTable("mo") when an MO insert finds it missing.
# type: 1 SMS MO, 2 MMS MO without files, 3 MMS MO with files.
create table if not exists {TABLENAME} (
mseq int not null auto_increment,
serverkey varchar(20),
type varchar(1),
subject varchar(120),
oaaddr varchar(32),
daaddr varchar(32),
callback varchar(32),
stat varchar(1) default '0',
text text,
insert_time datetime default current_timestamp,
telecom varchar(10),
filecnt int default 0,
fileloc1 varchar(256),
fileloc2 varchar(256),
fileloc3 varchar(256),
fileloc4 varchar(256),
fileloc5 varchar(256),
fileloc6 varchar(256),
fileloc7 varchar(256),
fileloc8 varchar(256),
fileloc9 varchar(256),
fileloc10 varchar(256),
primary key (mseq)
);
