#!/bin/sh
# Runs a command in a network namespace of its own: loopback up, with 10.0.2.15 on it as the device's own
# (non-loopback) address. The tests' stand-ins and the app then reach nothing but this namespace, and runs
# beside each other keep their fixed ports apart.
exec unshare -n sh -c 'ip link set lo up && ip addr add 10.0.2.15/32 dev lo && exec "$@"' sh "$@"
