-- a table with a comment line, as a schema file may have
CREATE TABLE IF NOT EXISTS smrt_test_commented (
id INT NOT NULL,
name VARCHAR(16)
)
