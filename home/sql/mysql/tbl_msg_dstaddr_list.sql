# Dongbo destination list (MariaDB/MySQL), created with the send table. A send row with send_type '2'
# goes to every dstaddr listed under its dkey, dcnt must equal the number of rows for that dkey.
create table if not exists {DONGBOTABLE} (
dkey varchar(32),
dstaddr varchar(32),
stat varchar(1) default '0',
scnt int default 0,
srepcnt int default 0,
key {DONGBOTABLE}_idx1 (dkey, dstaddr)
);
