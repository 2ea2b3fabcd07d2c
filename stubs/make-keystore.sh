#!/bin/bash
# Makes stubs/backend.p12, the key store that stands in for the real servers' TLS certificates:
# one self-signed certificate naming every host in stubs/hosts. The backend stand-in serves it and
# the JVM trusts it (-Djavax.net.ssl.trustStore=stubs/backend.p12, password changeit).
cd "$(dirname "$0")"
rm -f backend.p12
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 36500 \
  -dname "CN=backend stand-in" \
  -ext SAN=dns:localhost,dns:api.billing-portal.example,dns:api.example,dns:api.payments.example,dns:billing-portal.example,dns:billing-service.example,dns:billpay-gateway.example,dns:credit-portal.example,dns:deposits-api.example,dns:paygate.example,dns:payments-api.example,dns:payments-gateway.example,dns:payments-service.example,dns:payments.example,dns:portal.example,dns:service-host.example,dns:service-portal.example,dns:service.example,dns:shop.example,dns:store.example \
  -storetype PKCS12 -keystore backend.p12 -storepass changeit -keypass changeit
