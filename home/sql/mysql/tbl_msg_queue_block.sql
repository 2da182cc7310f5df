# Block list (MariaDB/MySQL), created with the send table. A row blocks dstaddr for subid when
# spam-check=yes, msg_type: 1 SMS, 2 MMS, 3 Kakao.
create table if not exists {BLOCKTABLE} (
subid varchar(20),
dstaddr varchar(32),
msg_type varchar(1),
key {BLOCKTABLE}_idx1 (dstaddr, subid)
);
