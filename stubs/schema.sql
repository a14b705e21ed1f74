-- Stand-in tables for the data of the user library and of the other services that dao/rpc calls.
create table if not exists users (login varchar primary key, admin varchar,
  applicative boolean not null default false, contributor int);
create table if not exists user_habilitations (login varchar not null, habilitation varchar not null);
create table if not exists user_stations (login varchar not null, station_type varchar not null,
  station_code varchar not null, mode varchar);
-- role: 'owner' for the contributor's own stations, 'authorized' for those that grant it access
create table if not exists station_contributors (station_type varchar not null, station_code int not null,
  contributor int not null, role varchar not null);
create table if not exists user_networks (login varchar not null, network int not null);
create table if not exists network_stations (network int not null, station_type varchar not null,
  station_code int not null);
create table if not exists contacts (id serial primary key, name varchar, email varchar);
-- unit_type: 'production' or 'distribution'
create table if not exists unit_station_links (unit_type varchar not null, unit_id int not null,
  station_type int, station_id varchar, error varchar);
