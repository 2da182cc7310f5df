# Dongbo destination list (PostgreSQL), created with the send table. A send row with send_type '2'
# goes to every dstaddr listed under its dkey, dcnt must equal the number of rows for that dkey.
create table if not exists {SCHM}.{DONGBOTABLE} (
dkey varchar(32),
dstaddr varchar(32),
stat varchar(1) default '0',
scnt integer default 0,
srepcnt integer default 0
);
create index if not exists {DONGBOTABLE}_idx1 on {SCHM}.{DONGBOTABLE} (dkey, dstaddr);
