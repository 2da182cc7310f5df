# Index on the MO table (MariaDB/MySQL), run after tbl_mo_queue.sql. Readers pick new rows by stat.
create index if not exists {TABLENAME}_idx1 on {TABLENAME} (stat, insert_time);
