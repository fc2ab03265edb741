CREATE TABLE IF NOT EXISTS smrt_banned_accounts (
 ban_id INT NOT NULL,
 account VARCHAR(45) NOT NULL,
 time BIGINT NOT NULL,
 KEY ban_id (ban_id),
 KEY account (account),
 FOREIGN KEY (ban_id) REFERENCES smrt_bans (ban_id) ON DELETE CASCADE
 ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
