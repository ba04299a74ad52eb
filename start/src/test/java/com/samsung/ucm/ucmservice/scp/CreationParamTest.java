package com.samsung.ucm.ucmservice.scp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreationParamTest {
    /** The key creation parameters survive their BER-TLV encoding (2-byte tag 0xBF20 around 1-byte tags). */
    @Test
    public void creationParamsRoundTripThroughTlv() throws Exception {
        CreationParam param = new CreationParam();
        param.setProtocol(102);
        param.setKeyId(7);
        param.setKeyVersion(3);
        param.setKeyType(CreationParam.KEY_TYPE_DH);
        byte[] p = new byte[300];
        Arrays.fill(p, (byte) 0x5A);
        param.setParamDHP(p);
        param.setParamDHG(new byte[] {2});
        byte[] tlv = param.toTLV();
        assertEquals((byte) 0xBF, tlv[0]);
        assertEquals(0x20, tlv[1]);
        // the value is longer than 255 bytes, so its length takes 0x82 and two bytes
        assertEquals((byte) 0x82, tlv[2]);

        CreationParam back = CreationParam.generateParam(tlv);
        assertEquals(102, back.getProtocol());
        assertEquals(7, back.getKeyId());
        assertEquals(3, back.getKeyVersion());
        assertArrayEquals(p, back.getParamDHP());
        assertArrayEquals(tlv, back.toTLV());
    }

    /** An ECC key's curve survives the parameters' bundle form. */
    @Test
    public void eccCurveRoundTripsThroughTheBundle() throws Exception {
        CreationParam param = new CreationParam();
        param.setParamECC(CreationParam.KEY_ECC_PARAM_FRP_256);
        assertEquals(CreationParam.KEY_ECC_PARAM_FRP_256, CreationParam.generateParam(param.toBundle()).getParamECC());
    }

    @Test
    public void malformedTlvIsRefused() throws Exception {
        byte[] tlv = new CreationParam().toTLV();
        try {
            CreationParam.generateParam(Arrays.copyOf(tlv, tlv.length - 2));
            fail("a truncated TLV was parsed");
        } catch (BerTLV.BerTLVException expected) {
        }
        try {
            new PrimitiveBerTLV(new Tag((byte) 0x6F), new byte[1]);
            fail("a constructed tag made a primitive element");
        } catch (BerTLV.BerTLVException expected) {
        }
    }
}
