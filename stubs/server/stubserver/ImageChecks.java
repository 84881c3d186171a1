// Part of the stand-in for the verification server (see StubServer), for local runs and tests.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The in-flow checks of an uploaded picture, computed from its pixels. Face checks apply to
 * contexts that name a face, document checks to contexts that name a document (both when the
 * context names neither). The check names are the ones the library's preview maps to feedback.
 */
final class ImageChecks {

    /** A document photo must be at least this large (short side and long side, in pixels). */
    static final int MIN_SHORT_SIDE = 480;
    static final int MIN_LONG_SIDE = 640;
    /** Variance of the Laplacian of the luminance (0..255) below which a picture is blurry. */
    static final double MIN_SHARPNESS = 50;
    /** Standard deviation of the luminance below which the picture shows nothing. */
    static final double MIN_CONTRAST = 12;
    /** Share of skin-coloured pixels from which a face counts as present. */
    static final double MIN_SKIN_SHARE = 0.02;
    /** Pictures are measured on a grid of at most this many pixels along the long side. */
    private static final int MAX_MEASURED_SIDE = 800;

    private ImageChecks() {
    }

    /**
     * The bytes of the file part: decoded from a "data:image/...;base64," string, or the part as
     * it is when it holds the raw image.
     *
     * @return the bytes, or null for a data URL that is not valid base64
     */
    static byte[] photoBytes(byte[] part) {
        String text = new String(part, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("data:")) {
            return part;
        }
        int comma = text.indexOf(',');
        if (comma < 0 || !text.substring(0, comma).endsWith(";base64")) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(text.substring(comma + 1).trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return the picture, or null when the bytes are missing or no image that ImageIO reads
     */
    static BufferedImage decode(byte[] photo) {
        if (photo == null) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(photo));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @param image the decoded picture, or null when it could not be decoded (every check fails)
     * @return the result of each check by name, in the order the library reports the first failure
     */
    static Map<String, Boolean> compute(BufferedImage image, String context) {
        boolean face = context.contains("face");
        boolean document = context.contains("document");
        if (!face && !document) {
            face = true;
            document = true;
        }
        Map<String, Boolean> checks = new LinkedHashMap<>();
        Measures m = image == null ? null : new Measures(image);
        if (face) {
            checks.put("atleast_one_face_check", m != null && m.skinShare >= MIN_SKIN_SHARE && m.sharpness >= MIN_SHARPNESS);
            checks.put("multiple_faces_check", m != null && m.skinRegions <= 1);
        }
        if (document) {
            checks.put("atleast_one_document_check", m != null && m.contrast >= MIN_CONTRAST);
            checks.put("document_size_check", m != null
                    && Math.min(m.width, m.height) >= MIN_SHORT_SIDE && Math.max(m.width, m.height) >= MIN_LONG_SIDE);
            checks.put("document_edge_check", m != null && m.borderGradient < m.innerGradient);
            checks.put("document_blur_check", m != null && m.sharpness >= MIN_SHARPNESS);
        }
        return checks;
    }

    /**
     * What the checks read from a picture, measured on a grid of its pixels.
     */
    private static final class Measures {
        final int width;
        final int height;
        double sharpness;
        double contrast;
        double borderGradient;
        double innerGradient;
        double skinShare;
        int skinRegions;

        Measures(BufferedImage image) {
            width = image.getWidth();
            height = image.getHeight();
            int step = Math.max(1, (Math.max(width, height) + MAX_MEASURED_SIDE - 1) / MAX_MEASURED_SIDE);
            int w = width / step;
            int h = height / step;
            double[][] luma = new double[h][w];
            int[] skinPerColumn = new int[w];
            int skin = 0;
            double sum = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int rgb = image.getRGB(x * step, y * step);
                    int r = (rgb >> 16) & 0xff;
                    int g = (rgb >> 8) & 0xff;
                    int b = rgb & 0xff;
                    luma[y][x] = 0.299 * r + 0.587 * g + 0.114 * b;
                    sum += luma[y][x];
                    if (isSkin(r, g, b)) {
                        skin++;
                        skinPerColumn[x]++;
                    }
                }
            }
            int count = Math.max(1, w * h);
            double mean = sum / count;
            double squares = 0;
            for (double[] row : luma) {
                for (double v : row) {
                    squares += (v - mean) * (v - mean);
                }
            }
            contrast = Math.sqrt(squares / count);
            skinShare = (double) skin / count;
            skinRegions = countSkinRegions(skinPerColumn, h);
            measureEdges(luma, w, h);
        }

        /**
         * Laplacian variance for sharpness, and the mean gradient in a band along the border
         * against the mean gradient inside it: a document within the frame leaves the border calm.
         */
        private void measureEdges(double[][] luma, int w, int h) {
            if (w < 3 || h < 3) {
                return;
            }
            int band = Math.max(1, Math.min(w, h) / 25);
            double lapSum = 0;
            double lapSquares = 0;
            double border = 0;
            double inner = 0;
            int borderCount = 0;
            int innerCount = 0;
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    double lap = luma[y - 1][x] + luma[y + 1][x] + luma[y][x - 1] + luma[y][x + 1] - 4 * luma[y][x];
                    lapSum += lap;
                    lapSquares += lap * lap;
                    double gradient = Math.abs(luma[y][x + 1] - luma[y][x - 1]) + Math.abs(luma[y + 1][x] - luma[y - 1][x]);
                    if (x <= band || y <= band || x >= w - 1 - band || y >= h - 1 - band) {
                        border += gradient;
                        borderCount++;
                    } else {
                        inner += gradient;
                        innerCount++;
                    }
                }
            }
            int n = (w - 2) * (h - 2);
            double lapMean = lapSum / n;
            sharpness = lapSquares / n - lapMean * lapMean;
            borderGradient = borderCount == 0 ? 0 : border / borderCount;
            innerGradient = innerCount == 0 ? 0 : inner / innerCount;
        }

        /**
         * Runs of columns that are at least a tenth skin, ignoring runs narrower than 3% of the
         * width: side by side faces give separate runs.
         */
        private static int countSkinRegions(int[] skinPerColumn, int h) {
            int minWidth = Math.max(2, skinPerColumn.length * 3 / 100);
            int regions = 0;
            int run = 0;
            for (int i = 0; i <= skinPerColumn.length; i++) {
                if (i < skinPerColumn.length && skinPerColumn[i] * 10 >= h && skinPerColumn[i] > 0) {
                    run++;
                } else {
                    if (run >= minWidth) {
                        regions++;
                    }
                    run = 0;
                }
            }
            return regions;
        }

        /** A common RGB rule for skin tones in daylight. */
        private static boolean isSkin(int r, int g, int b) {
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
        }
    }
}
