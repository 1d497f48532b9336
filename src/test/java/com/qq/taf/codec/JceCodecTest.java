/*
 * Checks the codec by round trips: encode runs a struct's writeTo into a JceOutputStream, decode
 * runs readFrom on a fresh instance, and equals compares the two. Further cases feed hand-made
 * bytes to see how the reader treats missing, unknown and required tags. A ServantPacket is also
 * encoded and decoded to check its names and entries.
 */
package com.qq.taf.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MTT.BinaryGuid;
import MTT.CommUserBase;
import MTT.GetMbRequest;
import MTT.Message;
import MTT.MessageImage;
import MTT.MessageUrl;
import MTT.TransportRequest;
import MTT.VideoBasicU;

import com.qq.a.a.ServantPacket;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class JceCodecTest {

    private static byte[] encode(JceStruct struct) {
        JceOutputStream os = new JceOutputStream();
        struct.writeTo(os);
        return os.toByteArray();
    }

    private static <T extends JceStruct> T decode(byte[] data, T dest) {
        dest.readFrom(new JceInputStream(data));
        return dest;
    }

    /**
     * The 0xff byte is -1 as a Java byte, so the guid also checks that negative bytes survive.
     */
    private static CommUserBase userBase() {
        CommUserBase ub = new CommUserBase();
        ub.setGuid(new byte[] {1, 2, 3, (byte) 0xff});
        ub.setQua("TV_1.0");
        ub.setLocale("zh_CN");
        return ub;
    }

    @Test
    public void transportRequestRoundTripsWithNestedStructsListsBytesAndMaps() {
        MessageUrl url = new MessageUrl();
        url.url = "http://example.com/a";
        // Non-ASCII text checks that multi-byte characters survive both directions.
        url.title = "标题";
        Message msg = new Message();
        msg.type = 0;
        // The message data holds a whole encoded MessageUrl, decoded again below to prove the
        // nested bytes come back unchanged.
        msg.data = encode(url);
        msg.deviceName = "客厅电视";
        TransportRequest req = new TransportRequest();
        req.ub = userBase();
        req.guids = new ArrayList();
        for (int i = 0; i < 2; i++) {
            BinaryGuid guid = new BinaryGuid();
            guid.guid = new byte[] {(byte) i, 9};
            req.guids.add(guid);
        }
        req.msg = msg;
        req.sid = "s1";
        req.mode = 2;

        TransportRequest back = decode(encode(req), new TransportRequest());
        assertEquals(req, back);
        assertEquals(url, decode(back.msg.data, new MessageUrl()));
        assertTrue(back.toString().contains("客厅电视"));

        // maps, a float and tags above 15
        VideoBasicU video = new VideoBasicU();
        // 1L << 40 is 1099511627776, beyond the int range, so the long must keep more than four
        // bytes.
        video.videoId = 1L << 40;
        video.curSetNum = new HashMap();
        video.curSetNum.put(Integer.valueOf(3), "12");
        video.subTypes = new ArrayList();
        video.subTypes.add(Integer.valueOf(7));
        video.score = 8.5f;
        video.releaseDate = "2014";
        assertEquals(video, decode(encode(video), new VideoBasicU()));
    }

    @Test
    public void absentOptionalTagsKeepTheDefault() {
        // Empty input has no tags at all: mode keeps its initial 1 rather than dropping to 0, and
        // the reference fields stay null.
        Message msg = decode(new byte[0], new Message());
        assertEquals(1, msg.mode);
        assertNull(msg.data);
        assertNull(msg.deviceName);
    }

    @Test
    public void unknownTagsAreSkipped() {
        // an element written with more fields than its reader knows (MessageImage has an extra
        // tag 2 after url and title), followed by another field of the outer level
        MessageImage image = new MessageImage();
        image.url = "u";
        image.title = "t";
        image.extra = new byte[] {5, 6};
        ArrayList images = new ArrayList();
        images.add(image);
        JceOutputStream os = new JceOutputStream();
        os.write(images, 0);
        os.write(42, 1);

        // The one MessageUrl in the template decides the element type, so the reader decodes each
        // element as a MessageUrl and passes over its extra tag.
        ArrayList template = new ArrayList();
        template.add(new MessageUrl());
        JceInputStream is = new JceInputStream(os.toByteArray());
        ArrayList urls = (ArrayList) is.read(template, 0, true);
        assertEquals("t", ((MessageUrl) urls.get(0)).title);
        // Reading 42 at tag 1 shows the skip ended exactly at the element's end.
        assertEquals(42, is.read(0, 1, true));
    }

    @Test
    public void absentRequiredTagThrows() {
        try {
            // The BinaryGuid bytes lack a tag that CommUserBase reads as required, so decoding
            // throws IllegalStateException.
            decode(encode(new BinaryGuid()), new CommUserBase());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void packetCarriesServantFunctionAndEntries() {
        GetMbRequest req = new GetMbRequest(userBase(), "", "dev");
        ServantPacket packet = new ServantPacket();
        packet.setServantName("transporter");
        packet.setFuncName("getMbItems");
        packet.setEncoding("UTF-8");
        packet.put("", Integer.valueOf(0));
        packet.put("stReq", req);

        ServantPacket other = new ServantPacket();
        other.decode(packet.encode());
        assertEquals("transporter", other.getServantName());
        assertEquals("getMbItems", other.getFuncName());
        // Entries come back by name with their types: the Integer as an Integer and the request
        // equal to the one put.
        assertEquals(Integer.valueOf(0), other.get(""));
        assertEquals(req, other.get("stReq"));
        // A name that was never put gives null.
        assertNull(other.get("rsp"));
    }
}
