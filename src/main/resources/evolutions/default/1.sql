# The station tables that getUserStationRights reads

# --- !Ups
create table piezometres (codepiezometre int primary key, codebss varchar);
create table qualitometres (codequalitometre int primary key, codebss varchar);
create table stations_hydro (codestation int primary key, codehydro varchar);
create table pluviometres (codepluviometre int primary key, identifiant varchar);
create table aep_installations (codeinstallation int primary key, identifiant varchar);
create table aep_unites_prod (codeinstallation int primary key, identifiant varchar);
create table aep_udi (codeinstallation int primary key, identifiant varchar);
create table ressources (id int primary key, code varchar);
