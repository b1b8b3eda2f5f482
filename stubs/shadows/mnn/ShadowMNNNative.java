// Stand-in for the native inference engine (libMNN, libSealDetector) and the trained seal model,
// which can't be had: a Robolectric shadow of MNNNative, registered in robolectric.properties.
package shadows.mnn;

import android.graphics.Bitmap;

import com.solbedor.ai.infers.mnn.MNNNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements in Java the natives that MNNInstance, MNNImageProcess and Tensor's reads call.
 * A model file is a properties file naming the input and output tensors and the input shape
 * (src/main/assets/seal.mnn). Running a session finds the red regions of the input (a seal is a
 * red stamp, the input holding RGB values scaled to 0..1) and writes one output row per region:
 * cx, cy, w, h, objectness, then the round (enterprise) and square (person) seal scores.
 * Objectness is how well the region, with what its outline encloses (a ring's inside), fills its box
 * times how square the box is.
 */
@Implements(value = MNNNative.class, isInAndroidSdk = false)
public class ShadowMNNNative {
    private static final int FORMAT_RGB = 1;
    private static final int WRAP_ZERO = 1;
    private static final int ROW = 7;
    private static final int MIN_AREA = 64;
    private static final float ROUND_FILL = (float) (Math.PI / 4);

    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, Net> nets = new ConcurrentHashMap<>();
    private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<Long, TensorData> tensors = new ConcurrentHashMap<>();

    private static class Net {
        String input, output;
        int[] shape;
    }

    private static class Session {
        Net net;
        long input, output;
    }

    private static class TensorData {
        int[] dims;
        float[] data;

        TensorData(int[] dims) {
            this.dims = dims;
            int count = 1;
            for (int d : dims) {
                count *= d;
            }
            this.data = new float[count];
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native libraries to load
    }

    @Implementation
    protected static long createNetFromFile(String mnnFile) {
        Properties model = new Properties();
        try (InputStream in = new FileInputStream(mnnFile)) {
            model.load(in);
        } catch (IOException e) {
            return 0;
        }
        Net net = new Net();
        net.input = model.getProperty("input");
        net.output = model.getProperty("output");
        String shape = model.getProperty("shape");
        if (net.input == null || net.output == null || shape == null) {
            return 0;
        }
        String[] parts = shape.split(",");
        net.shape = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            net.shape[i] = Integer.parseInt(parts[i].trim());
        }
        if (net.shape.length != 4 || net.shape[1] != 3) {
            return 0;
        }
        return put(nets, net);
    }

    @Implementation
    protected static long releaseNet(long netInstance) {
        nets.remove(netInstance);
        return 0;
    }

    @Implementation
    protected static long createSession(long netInstance, int numThread, int forwardType, String[] keys, String[] values) {
        Net net = nets.get(netInstance);
        if (net == null) {
            return 0;
        }
        Session session = new Session();
        session.net = net;
        session.input = put(tensors, new TensorData(net.shape));
        session.output = put(tensors, new TensorData(new int[]{1, 0, ROW}));
        return put(sessions, session);
    }

    @Implementation
    protected static void releaseSession(long netInstance, long sessionInstance) {
        Session session = sessions.remove(sessionInstance);
        if (session != null) {
            tensors.remove(session.input);
            tensors.remove(session.output);
        }
    }

    @Implementation
    protected static long getSessionInput(long netInstance, long sessionInstance, String name) {
        Session session = sessions.get(sessionInstance);
        return session != null && session.net.input.equals(name) ? session.input : 0;
    }

    @Implementation
    protected static long getSessionOutput(long netInstance, long sessionInstance, String name) {
        Session session = sessions.get(sessionInstance);
        return session != null && session.net.output.equals(name) ? session.output : 0;
    }

    @Implementation
    protected static int tensorGetData(long tensorInstance, float[] data) {
        float[] values = tensors.get(tensorInstance).data;
        if (data != null) {
            System.arraycopy(values, 0, data, 0, Math.min(values.length, data.length));
        }
        return values.length;
    }

    /**
     * Samples the bitmap at the nearest pixel to each tensor point mapped through the matrix;
     * points outside it read as 0 with WRAP_ZERO, else the nearest edge pixel.
     */
    @Implementation
    protected static boolean convertBitmapToTensor(Bitmap source, long tensorInstance, int destFormat, int filterType, int wrap, float[] means, float[] normals, float[] matrix) {
        TensorData tensor = tensors.get(tensorInstance);
        if (tensor == null || destFormat != FORMAT_RGB || tensor.dims.length != 4 || tensor.dims[1] != 3) {
            return false;
        }
        int h = tensor.dims[2], w = tensor.dims[3], sw = source.getWidth(), sh = source.getHeight();
        int[] pixels = new int[sw * sh];
        source.getPixels(pixels, 0, sw, 0, 0, sw, sh);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float z = matrix[6] * x + matrix[7] * y + matrix[8];
                int sx = Math.round((matrix[0] * x + matrix[1] * y + matrix[2]) / z);
                int sy = Math.round((matrix[3] * x + matrix[4] * y + matrix[5]) / z);
                int color = 0;
                if (sx >= 0 && sy >= 0 && sx < sw && sy < sh) {
                    color = pixels[sy * sw + sx];
                } else if (wrap != WRAP_ZERO) {
                    color = pixels[Math.min(sh - 1, Math.max(0, sy)) * sw + Math.min(sw - 1, Math.max(0, sx))];
                }
                for (int c = 0; c < 3; c++) {
                    int value = (color >> (16 - 8 * c)) & 0xff;
                    tensor.data[c * h * w + y * w + x] = (value - means[c]) * normals[c];
                }
            }
        }
        return true;
    }

    @Implementation
    protected static int runSession(long netInstance, long sessionInstance) {
        Session session = sessions.get(sessionInstance);
        if (session == null) {
            return 1;
        }
        TensorData input = tensors.get(session.input);
        int h = input.dims[2], w = input.dims[3], plane = w * h;
        boolean[] red = new boolean[plane];
        for (int i = 0; i < plane; i++) {
            float r = input.data[i], g = input.data[plane + i], b = input.data[2 * plane + i];
            red[i] = r >= 0.45f && r - g >= 0.25f && r - b >= 0.25f;
        }
        List<float[]> rows = new ArrayList<>();
        int[] queue = new int[plane];
        for (int start = 0; start < plane; start++) {
            if (!red[start]) {
                continue;
            }
            // flood fill one 4-connected red region and find its box
            red[start] = false;
            queue[0] = start;
            int tail = flood(red, w, h, queue, 1), x0 = w, y0 = h, x1 = -1, y1 = -1;
            for (int i = 0; i < tail; i++) {
                x0 = Math.min(x0, queue[i] % w);
                x1 = Math.max(x1, queue[i] % w);
                y0 = Math.min(y0, queue[i] / w);
                y1 = Math.max(y1, queue[i] / w);
            }
            if (tail < MIN_AREA) {
                continue;
            }
            // what the region encloses is the part of its box that the box's border can't reach
            int bw = x1 - x0 + 1, bh = y1 - y0 + 1, box = bw * bh, seeds = 0;
            boolean[] open = new boolean[box];
            Arrays.fill(open, true);
            for (int i = 0; i < tail; i++) {
                open[(queue[i] / w - y0) * bw + queue[i] % w - x0] = false;
            }
            int[] outside = new int[box];
            for (int i = 0; i < box; i++) {
                int x = i % bw, y = i / bw;
                if (open[i] && (x == 0 || y == 0 || x == bw - 1 || y == bh - 1)) {
                    open[i] = false;
                    outside[seeds++] = i;
                }
            }
            float fill = (box - flood(open, bw, bh, outside, seeds)) / (float) box;
            float objectness = fill * Math.min(bw, bh) / Math.max(bw, bh);
            float round = clamp(1 - Math.abs(fill - ROUND_FILL) * 4);
            float square = clamp(1 - (1 - fill) * 4);
            rows.add(new float[]{x0 + bw / 2f, y0 + bh / 2f, bw, bh, objectness, round, square});
        }
        TensorData output = tensors.get(session.output);
        output.dims = new int[]{1, rows.size(), ROW};
        output.data = new float[rows.size() * ROW];
        for (int i = 0; i < rows.size(); i++) {
            System.arraycopy(rows.get(i), 0, output.data, i * ROW, ROW);
        }
        return 0;
    }

    /**
     * Grows the queue's first tail cells over the 4-connected open cells of a w by h grid, closing
     * each cell it takes; answers the queue's new length.
     */
    private static int flood(boolean[] open, int w, int h, int[] queue, int tail) {
        for (int head = 0; head < tail; head++) {
            int p = queue[head], x = p % w, y = p / w;
            int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
            for (int q : next) {
                if (q >= 0 && open[q]) {
                    open[q] = false;
                    queue[tail++] = q;
                }
            }
        }
        return tail;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static <T> long put(Map<Long, T> map, T value) {
        long handle = handles.incrementAndGet();
        map.put(handle, value);
        return handle;
    }
}
