# Index on the monthly result table (MariaDB/MySQL), run after tbl_msg_result.sql. Lookups are by mseq.
create index if not exists {LOGTABLE}_idx1 on {LOGTABLE} (mseq);
