/*
 * Holds the settings for creating an SCP key: protocol, key id, version, usage bits, key length,
 * key type, and either an ECC curve id or DH p and g values. An instance starts from fixed
 * defaults. It is filled either from a Bundle using "scp_*" keys or from a BER-TLV parsed with
 * BerTLV, and toBundle or toTLV write it back out. Most fields are one-byte arrays read through
 * getters that mask with 0xff, so stored bytes 0x80 to 0xFF come back as 128 to 255. In the Bundle
 * path the protocol picks the key type, while in the TLV path the key type read from the data
 * decides which key parameters must be present.
 */
package com.samsung.ucm.ucmservice.scp;

import android.os.Bundle;
import android.util.Log;

import java.security.InvalidParameterException;

public class CreationParam {

    /**
     * Public codes written into the one-byte fields: curve ids for the ECC parameter, key type
     * values, and the two key-usage bits that enableMAC and enableEncryption OR into the usage
     * byte.
     */
    public static final int KEY_ECC_PARAM_NIST_P256 = 0x00;
    public static final int KEY_ECC_PARAM_FRP_256 = 0x40;
    public static final int KEY_TYPE_ECC = 0x90;
    public static final int KEY_TYPE_DH = 0x89;
    public static final int KEY_USAGE_BIT_MAC = 0x04;
    public static final int KEY_USAGE_BIT_ENCRYPTION = 0x08;
    private static String TAG = "UCM.SCP.Param";

    /**
     * BER tags used by toTLV and the TLV parser: 0xBF20 tags the outer container and the rest tag
     * its primitive children.
     */
    private static final short TAG_SCP_CREATION_PARAM = (short) 0xbf20;
    private static final byte TAG_SCP_PROTOCOL = (byte) 0x91;
    private static final byte TAG_KEY_ID = (byte) 0x93;
    private static final byte TAG_KEY_VERSION = (byte) 0x94;
    private static final byte TAG_KEY_USAGE = (byte) 0x95;
    private static final byte TAG_KEY_LENGTH = (byte) 0x81;
    private static final byte TAG_KEY_TYPE = (byte) 0x80;
    private static final byte TAG_KEY_PARAM_DH_P = (byte) 0x8b;
    private static final byte TAG_KEY_PARAM_DH_G = (byte) 0x8c;
    private static final byte TAG_KEY_PARAM_ECC = (byte) 0x8a;
    /**
     * Each field holds the raw value of its TLV child and toTLV writes these arrays as they are.
     * The TLV parser may store arrays longer than one byte, of which the getters read only the
     * first.
     */
    private byte[] protocol;
    private byte[] keyId;
    private byte[] keyVersion;
    private byte[] keyUsage;
    private byte[] keyLength;
    private byte[] keyType;
    private byte[] paramECC;
    private byte[] paramDHP;
    private byte[] paramDHG;

    /**
     * paramDHP starts null, so toTLV rejects a DH key until setParamDHP has been called, while
     * paramDHG starts as one zero byte.
     */
    public CreationParam() {
        protocol = new byte[1];
        keyId = new byte[1];
        keyVersion = new byte[1];
        keyUsage = new byte[1];
        keyLength = new byte[1];
        keyType = new byte[1];
        paramECC = new byte[1];
        paramDHP = null;
        paramDHG = new byte[1];

        // Defaults give protocol 101 with an ECC key on curve 0x00, key id and version 0, and
        // length 32. Usage 60 is 0x3C, which already has both the MAC bit 0x04 and the encryption
        // bit 0x08 set.
        protocol[0] = (byte) 101;
        keyId[0] = (byte) 0;
        keyVersion[0] = (byte) 0;
        keyUsage[0] = (byte) 60;
        keyLength[0] = (byte) 32;
        keyType[0] = (byte) KEY_TYPE_ECC;
        paramECC[0] = (byte) KEY_ECC_PARAM_NIST_P256;
    }

    /**
     * Builds a parameter set from a Bundle. It returns null when the bundle is null, when
     * "scp_protocol" is missing, or when the key-agreement values its protocol needs are absent.
     * Optional keys that are missing leave the constructor defaults in place. It throws when
     * "scp_key_length" is anything but 32, or when "scp_encryption" or "scp_mac" is false, since
     * the disable methods always throw.
     */
    public static CreationParam generateParam(Bundle bundle) throws Exception {
        CreationParam param = new CreationParam();
        if (bundle == null) {
            Log.e(TAG, "no bundle for SCP");
            return null;
        }

        // setProtocol keeps only the low byte, so 356 (0x164) is stored as 0x64 and read back as
        // protocol 100.
        if (bundle.containsKey("scp_protocol")) {
            param.setProtocol(bundle.getInt("scp_protocol"));
        } else {
            Log.e(TAG, "SCP param generation faield :: no protocol");
            return null;
        }

        if (bundle.containsKey("scp_key_id")) {
            param.setKeyId(bundle.getInt("scp_key_id"));
        }

        if (bundle.containsKey("scp_key_version")) {
            param.setKeyVersion(bundle.getInt("scp_key_version"));
        }

        if (bundle.containsKey("scp_key_length")) {
            param.setKeyLength(bundle.getInt("scp_key_length"));
        }

        if (bundle.containsKey("scp_encryption")) {
            if (bundle.getBoolean("scp_encryption")) {
                param.enableEncryption();
            } else {
                param.disableEncryption();
            }
        }

        if (bundle.containsKey("scp_mac")) {
            if (bundle.getBoolean("scp_mac")) {
                param.enableMAC();
            } else {
                param.disableMAC();
            }
        }

        // Protocols 100 and 101 need an ECC curve id and 102 needs both DH arrays. Any other
        // protocol keeps the default ECC type and curve 0x00.
        switch (param.getProtocol()) {
            case 100:
                param.setKeyType(KEY_TYPE_ECC);
                if (bundle.containsKey("scp_key_agreement_param_ecc")) {
                    param.setParamECC(bundle.getInt("scp_key_agreement_param_ecc"));
                } else {
                    Log.e(TAG, "Can't find ECC curve info");
                    return null;
                }
                break;
            case 101:
                param.setKeyType(KEY_TYPE_ECC);
                if (bundle.containsKey("scp_key_agreement_param_ecc")) {
                    param.setParamECC(bundle.getInt("scp_key_agreement_param_ecc"));
                } else {
                    Log.e(TAG, "Can't find ECC curve info");
                    return null;
                }
                break;
            case 102:
                param.setKeyType(KEY_TYPE_DH);
                if (bundle.containsKey("scp_key_agreement_param_dh_p") &&
                        bundle.containsKey("scp_key_agreement_param_dh_g")) {
                    // setParamDHP clones the p array, while setParamDHG keeps the array passed in.
                    param.setParamDHP(bundle.getByteArray("scp_key_agreement_param_dh_p"));
                    param.setParamDHG(bundle.getByteArray("scp_key_agreement_param_dh_g"));
                } else {
                    Log.e(TAG, "Can't find DH parameters");
                    return null;
                }

                break;
            default:
                break;
        }

        return param;
    }

    /**
     * Parses a creation-param TLV. Protocol, key id, version, usage, length and type are each
     * required, and a missing one raises BerTLVException. Each lookup casts its result to
     * PrimitiveBerTLV, so these tags must hold primitive elements.
     */
    public static CreationParam generateParam(byte[] tlv) throws Exception {
        CreationParam param = new CreationParam();

        BerTLV creation = BerTLV.parse(tlv);
        PrimitiveBerTLV prim = (PrimitiveBerTLV)
                creation.getSubTLV(new Tag(TAG_SCP_PROTOCOL));
        if (prim != null) {
            // The element's value array replaces the one-byte default directly. A zero-length
            // value would make the matching getter fail when it reads index 0.
            param.protocol = prim.getValue();
        } else {
            throw new BerTLV.BerTLVException("can't find protocol");
        }

        prim = (PrimitiveBerTLV)
                creation.getSubTLV(new Tag(TAG_KEY_ID));
        if (prim != null) {
            param.keyId = prim.getValue();
        } else {
            throw new BerTLV.BerTLVException("can't find keyId");
        }

        prim = (PrimitiveBerTLV)
                creation.getSubTLV(new Tag(TAG_KEY_VERSION));
        if (prim != null) {
            param.keyVersion = prim.getValue();
        } else {
            throw new BerTLV.BerTLVException("can't find keyVersion");
        }

        prim = (PrimitiveBerTLV)
                creation.getSubTLV(new Tag(TAG_KEY_USAGE));
        if (prim != null) {
            param.keyUsage = prim.getValue();
        } else {
            throw new BerTLV.BerTLVException("can't find keyUsage");
        }

        prim = (PrimitiveBerTLV)
                creation.getSubTLV(new Tag(TAG_KEY_LENGTH));
        if (prim != null) {
            param.keyLength = prim.getValue();
        } else {
            throw new BerTLV.BerTLVException("can't find keyLength");
        }

        prim = (PrimitiveBerTLV)
                creation.getSubTLV(new Tag(TAG_KEY_TYPE));
        if (prim != null) {
            param.keyType = prim.getValue();
        } else {
            throw new BerTLV.BerTLVException("can't find keyType");
        }

        // Here the parsed key type, not the protocol, selects the branch: 0x89 needs DH p and g,
        // 0x90 needs the ECC curve, and any other type raises InvalidParameterException.
        if (param.getKeyType() == KEY_TYPE_DH) {
            prim = (PrimitiveBerTLV)
                    creation.getSubTLV(new Tag(TAG_KEY_PARAM_DH_P));
            if (prim != null) {
                param.paramDHP = prim.getValue();
            } else {
                throw new BerTLV.BerTLVException("can't find DH-p");
            }

            prim = (PrimitiveBerTLV)
                    creation.getSubTLV(new Tag(TAG_KEY_PARAM_DH_G));
            if (prim != null) {
                param.paramDHG = prim.getValue();
            } else {
                throw new BerTLV.BerTLVException("can't find DH-g");
            }
        } else if (param.getKeyType() == KEY_TYPE_ECC) {
            prim = (PrimitiveBerTLV)
                    creation.getSubTLV(new Tag(TAG_KEY_PARAM_ECC));
            if (prim != null) {
                param.paramECC = prim.getValue();
            } else {
                throw new BerTLV.BerTLVException("can't find keyId");
            }
        } else {
            throw new InvalidParameterException("unknown key type");
        }

        return param;
    }

    /**
     * Renders each byte as two uppercase hex digits after masking, so byte -16 becomes "F0".
     */
    private String toHex(byte[] buffer) {

        StringBuilder sb = new StringBuilder(buffer.length * 2);

        for (byte b : buffer) {
            sb.append(String.format("%02X", b & 0xff));
        }

        return sb.toString();

    }

    /**
     * Both disable methods always throw, so usage bits can be added through this API but never
     * cleared.
     */
    public void disableEncryption() throws Exception {
        throw new Exception("disable encryption not supported");
    }

    public void disableMAC() throws Exception {
        throw new Exception("disable MAC not supported");
    }

    /**
     * ORs the bit into the current usage byte. With the default 0x3C the bit is already set, so
     * the byte stays 0x3C.
     */
    public void enableEncryption() {
        int usage = getKeyUsage();

        keyUsage[0] = (byte) (usage | KEY_USAGE_BIT_ENCRYPTION);
    }

    public void enableMAC() {
        int usage = getKeyUsage();

        keyUsage[0] = (byte) (usage | KEY_USAGE_BIT_MAC);
    }

    /* byte[] -> int conversion should be done with "0xff".
     *   this function returns unsigned value.
     *  */
    public int getKeyId() {
        return (keyId[0] & 0xff);
    }

    public int getKeyLength() {
        return (keyLength[0] & 0xff);
    }

    public int getKeyType() {
        return (keyType[0] & 0xff);
    }

    public int getKeyUsage() {
        return (keyUsage[0] & 0xff);
    }

    public int getKeyVersion() {
        return (keyVersion[0] & 0xff);
    }

    public byte[] getParamDHG() {
        return paramDHG;
    }

    public byte[] getParamDHP() {
        return paramDHP;
    }

    public int getParamECC() {
        return (paramECC[0] & 0xff);
    }

    public int getProtocol() {
        return (protocol[0] & 0xff);
    }

    /**
     * Setters store only the low eight bits, so setKeyId(300) stores 44 and getKeyId returns 44.
     */
    public void setKeyId(int value) {
        keyId[0] = (byte) value;
    }

    /**
     * Only 0x20, i.e. 32 bytes, is accepted, matching the 256-bit length in the message. The field
     * keeps its previous value when this throws.
     */
    public void setKeyLength(int value) throws Exception {
        if (value != 0x20) {
            throw new Exception("key length is fixed as 256 bit");
        } else {
            keyLength[0] = (byte) value;
        }
    }

    public void setKeyType(int value) {
        keyType[0] = (byte) value;
    }

    public void setKeyVersion(int value) {
        keyVersion[0] = (byte) value;
    }

    public void setParamDHG(byte[] paramDHG) {
        this.paramDHG = paramDHG;
    }

    public void setParamDHP(byte[] paramDHP) {
        this.paramDHP = paramDHP.clone();
    }

    /**
     * The curve id is not checked against the two curve constants; any int is cut to its low byte.
     */
    public void setParamECC(int value) throws Exception {
        paramECC[0] = (byte) value;
    }

    public void setProtocol(int value) {
        protocol[0] = (byte) value;
    }

    /**
     * Writes the same keys that generateParam(Bundle) reads. The encryption and MAC flags come
     * from the usage bits: usage 0x3C gives 0x3C & 0x08 = 0x08, so "scp_encryption" is true. Both
     * flags are always written, so if either bit is clear, passing this bundle back to
     * generateParam throws from a disable method.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("scp_protocol", getProtocol());
        bundle.putInt("scp_key_id", getKeyId());
        bundle.putInt("scp_key_version", getKeyVersion());
        bundle.putInt("scp_key_length", getKeyLength());
        if ((getKeyUsage() & KEY_USAGE_BIT_ENCRYPTION) ==
                    KEY_USAGE_BIT_ENCRYPTION) {
            bundle.putBoolean("scp_encryption", true);
        } else {
            bundle.putBoolean("scp_encryption", false);
        }
        if ((getKeyUsage() & KEY_USAGE_BIT_MAC) == KEY_USAGE_BIT_MAC) {
            bundle.putBoolean("scp_mac", true);
        } else {
            bundle.putBoolean("scp_mac", false);
        }

        // Key-agreement values depend on the protocol, matching generateParam. The DH arrays are
        // put as held, so a null paramDHP is stored as null.
        switch (getProtocol()) {
            case 100:
            case 101:
                bundle.putInt("scp_key_agreement_param_ecc", getParamECC());
                break;
            case 102:
                bundle.putByteArray("scp_key_agreement_param_dh_p", paramDHP);
                bundle.putByteArray("scp_key_agreement_param_dh_g", paramDHG);
                break;
            default:
                break;
        }
        return bundle;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("SCP creation-param {");
        sb.append(new String("protocol:" + Integer.toHexString(protocol[0])));
        sb.append(", keyId:" + Integer.toHexString(getKeyId()));
        sb.append(", keyVersion:" + Integer.toHexString(getKeyVersion()));
        sb.append(", keyUsage:" + Integer.toHexString(getKeyUsage()));
        sb.append(", keyLength:" + Integer.toHexString(getKeyLength()));
        sb.append(", keyType:" + Integer.toHexString(getKeyType()));

        sb.append("}");

        sb.append("KEY PARAM {");
        // Key parameters are chosen by key type, and the ECC curve id is printed as a signed
        // decimal byte.
        if (getKeyType() == KEY_TYPE_DH) {
            sb.append("DH-P:");
            if (paramDHP == null) {
                sb.append("null");
            } else {
                sb.append(toHex(paramDHP));
            }
            sb.append(", DH-G:");
            sb.append(toHex(paramDHG));
        } else if (getKeyType() == KEY_TYPE_ECC) {
            sb.append("ECC curveId:");
            sb.append(paramECC[0]);
        } else {
            sb.append("unknown");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Encodes the fields as primitive children of a 0xBF20 container in a fixed order: protocol,
     * key id, version, usage, length, type, then the key parameters. A DH key without paramDHP
     * raises BerTLVException, and a type other than DH or ECC raises InvalidParameterException.
     * The encoded bytes come from creation.write().
     */
    public byte[] toTLV() throws Exception {
        ConstructedBerTLV creation = new ConstructedBerTLV(new Tag(TAG_SCP_CREATION_PARAM));

        creation.add(new PrimitiveBerTLV(new Tag(TAG_SCP_PROTOCOL), protocol));
        creation.add(new PrimitiveBerTLV(new Tag(TAG_KEY_ID), keyId));
        creation.add(new PrimitiveBerTLV(new Tag(TAG_KEY_VERSION), keyVersion));
        creation.add(new PrimitiveBerTLV(new Tag(TAG_KEY_USAGE), keyUsage));
        creation.add(new PrimitiveBerTLV(new Tag(TAG_KEY_LENGTH), keyLength));
        creation.add(new PrimitiveBerTLV(new Tag(TAG_KEY_TYPE), keyType));

        if (getKeyType() == KEY_TYPE_DH) {
            if (paramDHP == null) {
                throw new BerTLV.BerTLVException("no DH-p");
            }
            creation.add(new PrimitiveBerTLV(new Tag(TAG_KEY_PARAM_DH_P), paramDHP));
            creation.add(new PrimitiveBerTLV(new Tag(TAG_KEY_PARAM_DH_G), paramDHG));
        } else if (getKeyType() == KEY_TYPE_ECC) {
            creation.add(new PrimitiveBerTLV(new Tag(TAG_KEY_PARAM_ECC), paramECC));
        } else {
            throw new InvalidParameterException("unknown key type");
        }
        return creation.write();
    }

}
