// Stand-in for the app's image and video hosts: one plain placeholder PNG and one tiny MP4, made in code.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Media {
    /** A 64x64 solid grey-blue PNG. */
    public static final byte[] PNG = png(64, 64, 0x8899bb);
    /** An MP4 holding a file-type box and an empty one-second movie header. */
    public static final byte[] MP4 = mp4();

    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[65536];
            int n = d.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(ihdr);
            o.writeInt(w); o.writeInt(h); o.write(8); o.write(2); o.write(0); o.write(0); o.write(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(data);
        o.writeInt((int) c.getValue());
    }

    static byte[] mp4() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.writeInt(20); o.writeBytes("ftypisom"); o.writeInt(512); o.writeBytes("isom");
            o.writeInt(8 + 108); o.writeBytes("moov");
            o.writeInt(108); o.writeBytes("mvhd");
            o.writeInt(0);                 // version, flags
            o.writeInt(0); o.writeInt(0);  // creation, modification
            o.writeInt(1000); o.writeInt(1000); // timescale, duration (1 s)
            o.writeInt(0x00010000); o.writeShort(0x0100); o.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) o.writeInt(m);
            o.write(new byte[24]);
            o.writeInt(1);                 // next track id
            return out.toByteArray();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
