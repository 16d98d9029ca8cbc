-- The bots of each plug-in class; token is RSA-encrypted with the public key and hex-encoded.
create table if not exists bots (
    cls     text    not null,
    name    text    not null,
    token   text    not null,
    config  text,
    enabled boolean not null default true,
    primary key (cls, name)
);
