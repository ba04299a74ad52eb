/*
 * Serializes and parses an MdnsServices message holding one TLS entry and one pairing entry that
 * share the same service, then checks field values, field presence and the text form.
 */
package com.android.server.adb.protos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.TextFormat;

import org.junit.Test;

public class MdnsProtoTest {
    @Test
    public void servicesRoundTrip() throws Exception {
        MdnsProto.MdnsService service = MdnsProto.MdnsService.newBuilder()
                .setInstance("adb-XYZ").setService("_adb-tls-connect._tcp").setDomain("local")
                .setIpv4("127.0.0.1").addIpv6("::1").setPort(37000).setSerial("XYZ")
                .build();
        MdnsProto.MdnsServices services = MdnsProto.MdnsServices.newBuilder()
                .addTls(MdnsProto.ServiceAdbTls.newBuilder().setService(service).setKnownDevice(true))
                .addPair(MdnsProto.ServiceAdbPairing.newBuilder().setService(service))
                .build();
        // Parsing the serialized bytes must give back a message equal to the one built, including
        // both repeated lists.
        MdnsProto.MdnsServices parsed = MdnsProto.MdnsServices.parseFrom(services.toByteArray());
        assertEquals(services, parsed);
        MdnsProto.MdnsService back = parsed.getTls(0).getService();
        assertTrue(parsed.getTls(0).getKnownDevice());
        // ipv4 was set and hostname was not, so these two checks only pass if the schema tracks
        // presence for those fields.
        assertTrue(back.hasIpv4());
        assertFalse(back.hasHostname());
        assertEquals(37000, back.getPort());
        // TextFormat writes a string field as its name, a colon and the value in double quotes,
        // which is the exact text this check looks for.
        assertTrue(TextFormat.printer().printToString(parsed).contains("instance: \"adb-XYZ\""));
    }
}
