/*
 * Wraps a java.security Certificate so it can cross Binder. writeToParcel stores it as one byte
 * array made by the keystore CertificateInfo.encode, and CREATOR turns such an array back into a
 * new wrapper through decode. convertToNew rewraps the same Certificate in the keystore class.
 */
package android.app.enterprise;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.cert.Certificate;

/**
 * The legacy (android.app.enterprise) form of a certificate handed out by VPN vendor services.
 * Same Parcel form as com.samsung.android.knox.keystore.CertificateInfo, into which convertToNew
 * turns it.
 */
public class CertificateInfo implements Parcelable {
    public static final Parcelable.Creator<CertificateInfo> CREATOR = new Parcelable.Creator<CertificateInfo>() {
        @Override
        public CertificateInfo createFromParcel(Parcel in) {
            // Must mirror writeToParcel: the Parcel holds a single byte array, which the keystore
            // class's decode turns back into a Certificate.
            return new CertificateInfo(com.samsung.android.knox.keystore.CertificateInfo.decode(in.createByteArray()));
        }

        @Override
        public CertificateInfo[] newArray(int size) {
            return new CertificateInfo[size];
        }
    };

    private Certificate mCertificate;

    public CertificateInfo(Certificate certificate) {
        this.mCertificate = certificate;
    }

    public Certificate getCertificate() {
        return mCertificate;
    }

    public com.samsung.android.knox.keystore.CertificateInfo convertToNew() {
        return new com.samsung.android.knox.keystore.CertificateInfo(mCertificate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The byte encoding comes from the keystore class, so this form and that one share one
        // Parcel layout.
        out.writeByteArray(com.samsung.android.knox.keystore.CertificateInfo.encode(mCertificate));
    }
}
