# Index on the send table (PostgreSQL), run after tbl_msg_queue.sql. The senders fetch by stat and request_time.
create index if not exists {SENDTABLE}_idx1 on {SENDTABLE} (stat, request_time);
