#!/usr/bin/env bash
# Installs from Debian's packages what is missing (PostgreSQL, RabbitMQ), starts both on localhost,
# creates the security database and loads stubs/schema.sql. Safe to run again.
set -e
cd "$(dirname "$0")"
need=""
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || need="postgresql"
command -v rabbitmq-server >/dev/null || need="$need rabbitmq-server"
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
pg_lsclusters -h | grep -q online || pg_ctlcluster "$(pg_lsclusters -h | awk 'NR==1{print $1}')" main start
if ! rabbitmqctl -q status >/dev/null 2>&1; then
  rabbitmq-server -detached
  for _ in $(seq 60); do rabbitmqctl -q await_startup >/dev/null 2>&1 && break; sleep 1; done
fi
as_postgres() { su postgres -c "psql -q -tAc \"$1\""; }
[ "$(as_postgres "select 1 from pg_roles where rolname='security'")" = 1 ] ||
  as_postgres "create user security password 'security'"
[ "$(as_postgres "select 1 from pg_database where datname='security'")" = 1 ] ||
  as_postgres "create database security owner security"
PGPASSWORD=security psql -q -h localhost -U security -d security -v ON_ERROR_STOP=1 -f stubs/schema.sql
