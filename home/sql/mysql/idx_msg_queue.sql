# Index on the send table (MariaDB/MySQL), run after tbl_msg_queue.sql. The senders fetch by stat and request_time.
create index if not exists {SENDTABLE}_idx1 on {SENDTABLE} (stat, request_time);
