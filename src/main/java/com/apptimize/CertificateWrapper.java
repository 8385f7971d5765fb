package com.apptimize;

import java.security.cert.X509Certificate;

/** Details of a DEBUG_CERTIFICATE report: the signing certificate's subject. */
final class CertificateWrapper {
    final X509Certificate certificate;

    CertificateWrapper(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
