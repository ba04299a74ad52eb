package com.samsung.android.knox.keystore;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * A certificate as the knox keystore and VPN APIs hand it out. It travels in a Parcel as its
 * encoded bytes (X.509), a null certificate as an empty marker.
 */
public class CertificateInfo implements Parcelable {
    public static final Parcelable.Creator<CertificateInfo> CREATOR = new Parcelable.Creator<CertificateInfo>() {
        @Override
        public CertificateInfo createFromParcel(Parcel in) {
            return new CertificateInfo(decode(in.createByteArray()));
        }

        @Override
        public CertificateInfo[] newArray(int size) {
            return new CertificateInfo[size];
        }
    };

    private Certificate mCertificate;

    public CertificateInfo() {
    }

    public CertificateInfo(Certificate certificate) {
        this.mCertificate = certificate;
    }

    public Certificate getCertificate() {
        return mCertificate;
    }

    public void setCertificate(Certificate certificate) {
        this.mCertificate = certificate;
    }

    /** Encoded bytes of a certificate, null for none; used by both CertificateInfo types. */
    public static byte[] encode(Certificate certificate) {
        try {
            return certificate == null ? null : certificate.getEncoded();
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The X.509 certificate of the given bytes, null for none. */
    public static Certificate decode(byte[] encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(encode(mCertificate));
    }
}
