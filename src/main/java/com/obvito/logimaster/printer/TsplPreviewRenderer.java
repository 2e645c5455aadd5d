/*
 * Renders a TSPL label script into an Android bitmap as an approximate on-screen preview.
 * renderToBitmap makes two passes over the script lines: the first reads SIZE commands to fix the
 * label size in millimetres, and the second draws TEXT, BAR, BOX and BARCODE commands onto a white
 * canvas, skipping blank lines, lines starting with ';' and unknown commands. Both passes break
 * each line into a command word and its arguments with splitTsplLine. A command that fails to
 * parse is dropped silently, so one bad line does not stop the rest from rendering.
 */
package com.obvito.logimaster.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class TsplPreviewRenderer {

    /**
     * Command coordinates are used as pixel values unchanged, so they line up with printer dots
     * only when dpi matches the printer resolution. The default size is used unless a SIZE line
     * parses; at 203 dpi pxPerMm is about 7.99, so a 50 mm label becomes 400 px.
     */
    public static Bitmap renderToBitmap(String tspl, double defaultWidthMm, double defaultHeightMm, int dpi, boolean drawBorder, boolean drawLines) {
        double pxPerMm = dpi / 25.4;
        double wMm = defaultWidthMm;
        double hMm = defaultHeightMm;

        String[] lines = tspl.split("\r?\n");
        for (String l : lines) {
            String trimmed = l.trim();
            // The prefix check here is case-sensitive, unlike the drawing pass, and when several
            // SIZE lines parse, the last one sets the size.
            if (trimmed.startsWith("SIZE")) {
                List<String> tk = splitTsplLine(trimmed);
                if (tk.size() >= 3) {
                    try {
                        // Units are stripped from each value, so "SIZE 50 mm, 30 mm" yields the
                        // tokens "50 mm" and "30 mm" and then the numbers 50 and 30.
                        double dw = Double.parseDouble(tk.get(1).replaceAll("[^0-9.]", ""));
                        double dh = Double.parseDouble(tk.get(2).replaceAll("[^0-9.]", ""));
                        // If "mm" appears anywhere on the line, both values are taken as
                        // millimetres, otherwise as inches; "SIZE 2,1" gives 50.8 by 25.4 mm.
                        boolean isIn = !trimmed.toLowerCase().contains("mm");
                        wMm = isIn ? dw * 25.4 : dw;
                        hMm = isIn ? dh * 25.4 : dh;
                    } catch (Exception ignored) {}
                }
            }
        }

        int widthPx = (int) Math.round(wMm * pxPerMm);
        int heightPx = (int) Math.round(hMm * pxPerMm);
        // A zero or negative size falls back to fixed pixel dimensions, so that createBitmap gets
        // positive values.
        if (widthPx <= 0) widthPx = 800;
        if (heightPx <= 0) heightPx = 1000;

        Bitmap bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);

        if (drawBorder) {
            // The border is inset 1.5 mm on every side; at 203 dpi that is round(11.99) = 12 px.
            int marginPx = (int) Math.round((1.5) * pxPerMm);
            int borderW = widthPx - (marginPx * 2);
            int borderH = heightPx - (marginPx * 2);
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(4);
            canvas.drawRect(marginPx, marginPx, marginPx + borderW, marginPx + borderH, borderPaint);
        }

        for (String line : lines) {
            String l = line.trim();
            if (l.isEmpty() || l.startsWith(";")) continue;

            List<String> tokens = splitTsplLine(l);
            if (tokens.isEmpty()) continue;

            // Command words match case-insensitively here.
            String cmd = tokens.get(0).toUpperCase();

            switch (cmd) {
                case "TEXT":
                    // Expected form is TEXT x,y,"font",rotation,xmult,ymult,"content"; the content
                    // is token 7 with its quotes removed and any commas inside it kept.
                    if (tokens.size() >= 8) {
                        try {
                            int x = Integer.parseInt(tokens.get(1));
                            int y = Integer.parseInt(tokens.get(2));
                            String font = tokens.get(3);
                            int rotation = Integer.parseInt(tokens.get(4));
                            String xmult = tokens.get(5); // Multiplier for built-in fonts, size in dots otherwise
                            String ymult = tokens.get(6);
                            String text = tokens.get(7);

                            int fontSize;
                            // Any font name longer than two characters is treated as a scalable
                            // font, and ymult, the glyph height, is taken as the size in dots.
                            if (font.endsWith(".TTF") || font.endsWith(".ttf") || font.length() > 2) {
                                fontSize = Integer.parseInt(ymult);
                            } else {
                                // Built-in font IDs: approximate base sizes
                                int baseSize;
                                // For a built-in font, ymult is ignored and the size is the base
                                // size times xmult; font "3" with xmult 2 gives 20 * 2 = 40 px.
                                if ("1".equals(font)) baseSize = 12;
                                else if ("2".equals(font)) baseSize = 16;
                                else if ("3".equals(font)) baseSize = 20;
                                else if ("4".equals(font)) baseSize = 24;
                                else if ("5".equals(font)) baseSize = 32;
                                else baseSize = 16;
                                fontSize = baseSize * Integer.parseInt(xmult);
                            }

                            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            textPaint.setColor(Color.BLACK);
                            textPaint.setTextSize(fontSize);

                            // Saving and restoring the canvas keeps the rotation around (x, y)
                            // from leaking into later commands.
                            canvas.save();
                            canvas.rotate(rotation, x, y);
                            Paint.FontMetrics fm = textPaint.getFontMetrics();
                            // TSPL places text by its top edge, while drawText takes a baseline;
                            // ascent is negative, so subtracting it moves the baseline down by the
                            // font's ascent.
                            float baseline = y - fm.ascent;
                            canvas.drawText(text, x, baseline, textPaint);
                            canvas.restore();
                        } catch (Exception ignored) {}
                    }
                    break;

                case "BAR":
                    // BAR x,y,width,height draws a filled rectangle, and only when drawLines is
                    // set.
                    if (drawLines && tokens.size() >= 5) {
                        try {
                            int x = Integer.parseInt(tokens.get(1));
                            int y = Integer.parseInt(tokens.get(2));
                            int w = Integer.parseInt(tokens.get(3));
                            int h = Integer.parseInt(tokens.get(4));
                            Paint barPaint = new Paint();
                            barPaint.setColor(Color.BLACK);
                            barPaint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(x, y, x + w, y + h, barPaint);
                        } catch (Exception ignored) {}
                    }
                    break;

                case "BOX":
                    if (drawLines && tokens.size() >= 6) {
                        try {
                            int x = Integer.parseInt(tokens.get(1));
                            int y = Integer.parseInt(tokens.get(2));
                            int xe = Integer.parseInt(tokens.get(3));
                            int ye = Integer.parseInt(tokens.get(4));
                            int thickness = Integer.parseInt(tokens.get(5));
                            Paint boxPaint = new Paint();
                            boxPaint.setColor(Color.BLACK);
                            boxPaint.setStyle(Paint.Style.STROKE);
                            boxPaint.setStrokeWidth(thickness);
                            // BOX takes its end corner rather than a width and height, and the
                            // stroke is centred on the edges, so half the thickness falls outside
                            // the given corners.
                            canvas.drawRect(x, y, xe, ye, boxPaint);
                        } catch (Exception ignored) {}
                    }
                    break;

                case "BARCODE":
                    // Expected order is x, y, type, height, hri, rotation, module width, ratio,
                    // content.
                    if (tokens.size() >= 10) {
                        try {
                            int x = Integer.parseInt(tokens.get(1));
                            int y = Integer.parseInt(tokens.get(2));
                            String type = tokens.get(3);
                            int height = Integer.parseInt(tokens.get(4));
                            int hri = Integer.parseInt(tokens.get(5));
                            int rotation = Integer.parseInt(tokens.get(6));
                            int width = Integer.parseInt(tokens.get(7));
                            int ratio = Integer.parseInt(tokens.get(8));
                            String content = tokens.get(9);

                            canvas.save();
                            canvas.rotate(rotation, x, y);

                            // The bars are a repeating pattern, not an encoding of the content;
                            // only the content length sets their span. For "12345" with width 2:
                            // (5 + 3) * 11 * 2 = 176, which is raised to 200.
                            int barWidth = (content.length() + 3) * 11 * width;
                            if (barWidth < 200) barWidth = 200;

                            Paint bcPaint = new Paint();
                            bcPaint.setColor(Color.BLACK);
                            bcPaint.setStyle(Paint.Style.FILL);

                            int curX = x;
                            int barCounter = 0;
                            // A module width of zero or less would never advance, so no bars are
                            // drawn for it.
                            while (width > 0 && curX < x + barWidth) {
                                // Bar widths cycle through 1, 2 and 3 modules, and only
                                // even-numbered bars are drawn, so the odd ones act as gaps. With
                                // width 2: bar 0 is 2 px drawn and advances 4, bar 1 is 4 px
                                // undrawn and advances 6, bar 2 is 6 px drawn. The last bar can
                                // run past barWidth because the bound is checked only before each
                                // step.
                                int barW = width * ((barCounter % 3) + 1);
                                if (barCounter % 2 == 0) {
                                    canvas.drawRect(curX, y, curX + barW, y + height, bcPaint);
                                }
                                curX += (barW + width);
                                barCounter++;
                            }

                            // With hri 1, the content is printed centred under the bars, 24 px
                            // below their bottom edge and inside the same rotation; any other
                            // value prints no text.
                            if (hri == 1) {
                                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                textPaint.setColor(Color.BLACK);
                                textPaint.setTextSize(18);
                                textPaint.setTextAlign(Paint.Align.CENTER);
                                canvas.drawText(content, x + (barWidth / 2f), y + height + 24, textPaint);
                            }

                            canvas.restore();
                        } catch (Exception ignored) {}
                    }
                    break;

                default:
                    break;
            }
        }

        return bmp;
    }

    /**
     * Only the first run of whitespace splits, separating the command word; after that, commas
     * alone split and inner spaces stay in a token before trimming. Double quotes toggle quoting
     * and are dropped, so TEXT 10,20,"3",0,1,1,"A, B" yields TEXT, 10, 20, 3, 0, 1, 1 and "A, B".
     * Adjacent commas yield an empty token.
     */
    public static List<String> splitTsplLine(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                inQuotes = !inQuotes;
            } else if (c == ',' && !inQuotes) {
                tokens.add(current.toString().trim());
                current.setLength(0);
            } else if (Character.isWhitespace(c) && !inQuotes && tokens.isEmpty()) {
                if (current.length() > 0) {
                    tokens.add(current.toString().trim());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        // A trailing empty token, as after a final comma, is not added.
        if (current.length() > 0) {
            tokens.add(current.toString().trim());
        }
        return tokens;
    }
}
