package com.obvito.logimaster.printer;

import com.obvito.logimaster.data.model.CourierConfig;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.PrintConfig;
import com.obvito.logimaster.data.model.TemplateElement;
import com.obvito.logimaster.data.model.WaybillResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TsplGenerator {

    /**
     * Generates TSPL code for a courier/template using the provided print configuration.
     * 
     * @param config Courier configuration
     * @param orderData Order details
     * @param waybillResult Generated waybill result
     * @param dpi Dots Per Inch
     * @param speed print speed
     * @param density print density
     * @return TSPL command string
     */
    public static String generate(CourierConfig config, OrderData orderData, WaybillResult waybillResult, int dpi, double speed, int density) {
        return generate(config, orderData, waybillResult, dpi, speed, density, true);
    }

    public static String generate(CourierConfig config, OrderData orderData, WaybillResult waybillResult, int dpi, double speed, int density, boolean drawLines) {
        if (config == null) return "";
        
        List<TemplateElement> elements = config.getElements();
        if (elements == null || elements.isEmpty()) {
            // With no elements the stored raw template string is returned as-is, with no variable
            // replacement or header.
            return config.getPrintConfig().getTemplate(); // Fallback to raw template if no elements
        }

        PrintConfig pConfig = config.getPrintConfig();
        // Conversion factor for millimetre values; for example 203 dpi gives about 7.99 dots per
        // mm.
        double dotsPerMm = dpi / 25.4;
        
        StringBuilder sb = new StringBuilder();
        
        // --- Header ---
        sb.append(String.format(Locale.US, "SIZE %.1f mm, %.1f mm\r\n", pConfig.getPaperWidth(), pConfig.getPaperHeight()));
        // The speed is rounded because TSPL SPEED is written here as an integer; 2.5 becomes 3.
        sb.append(String.format(Locale.US, "SPEED %d\r\n", Math.round(speed)));
        sb.append(String.format(Locale.US, "DENSITY %d\r\n", density));
        sb.append("GAP 2 mm, 0 mm\r\n");
        sb.append(String.format(Locale.US, "DIRECTION %d\r\n", pConfig.getDirection()));
        // REFERENCE command shifts the whole graphics origin by the configured offset.
        int offX = (int) Math.round(pConfig.getOffsetX() * dotsPerMm);
        int offY = (int) Math.round(pConfig.getOffsetY() * dotsPerMm);
        sb.append(String.format(Locale.US, "REFERENCE %d,%d\r\n", offX, offY));
        sb.append("CLS\r\n");
        // Every element draws text with NANUM.TTF; this codepage is set once before any element is
        // emitted.
        sb.append("CODEPAGE 949\r\n");

        // --- Elements ---
        for (TemplateElement el : elements) {
            // Transform coordinates based on rotation
            double[] transformed = transformToTsplCoordinates(el, pConfig.getRotation(), pConfig.getPaperWidth(), pConfig.getPaperHeight());
            double tx = transformed[0];
            double ty = transformed[1];
            double tw = transformed[2];
            double th = transformed[3];
            
            int x = (int) Math.round(tx * dotsPerMm);
            int y = (int) Math.round(ty * dotsPerMm);
            int w = (int) Math.round(tw * dotsPerMm);
            int h = (int) Math.round(th * dotsPerMm);
            
            // Rotations add up, so 270 + 180 gives 90. Only 0/90/180/270 are expected; other sums
            // pass through unchanged.
            int rotation = (el.getRotation() + pConfig.getRotation()) % 360;
            
            String content = el.getContent();
            if (content == null) content = "";
            
            // Variable Replacement
            content = replaceVariables(content, orderData, waybillResult, config);
            
            if (el.getType() == 0) { // TEXT
                // If w > 0 and h > 0, use BLOCK to support wrapping
                if (el.getWidth() > 0 && el.getHeight() > 0) {
                    // Horizontal scale defaults to the font size so glyphs stay square unless a
                    // font width is set.
                    int xFontMult = el.getFontWidth() > 0 ? el.getFontWidth() : el.getFontSize();
                    // BLOCK Command: BLOCK x, y, width, height, "fontName", rotation, xSize, ySize, space, align, "text"
                    int align = 0; 
                    
                    sb.append(String.format(Locale.US, "BLOCK %d, %d, %d, %d, \"NANUM.TTF\", %d, %d, %d, 2, %d, \"%s\"\r\n", 
                        x, y, w, h, rotation, xFontMult, el.getFontSize(), align, escapeTsplString(content)));
                } else {
                    int xFontMult = el.getFontWidth() > 0 ? el.getFontWidth() : el.getFontSize();
                    // TEXT x, y, "fontName", rotation, xSize, ySize, "text"
                    sb.append(String.format(Locale.US, "TEXT %d, %d, \"NANUM.TTF\", %d, %d, %d, \"%s\"\r\n", x, y, rotation, xFontMult, el.getFontSize(), escapeTsplString(content)));
                }
            } else if (el.getType() == 1) { // BARCODE
                // BARCODE x, y, "type", height, readable, rotation, narrow, wide, "content"
                String type = el.getBarcodeType();
                if (type == null || type.isEmpty()) type = "128"; // Default to Code 128
                
                // Remove dashes from barcode content
                String printContent = escapeTsplString(content.replace("-", "").trim());

                // Use explicit Locale.US to ensure Japanese/Korean OS uses '.' for decimals. The bar
                // height is the element's own height: the printer turns the barcode by rotation, so
                // the frame's swapped height at print rotation 90/270 does not apply.
                sb.append(String.format(Locale.US, "BARCODE %d, %d, \"%s\", %d, %d, %d, 2, 4, \"%s\"\r\n", 
                    x, y, type, (int) Math.round(el.getHeight() * dotsPerMm), el.isShowText() ? 1 : 0, rotation, printContent));
            } else if (el.getType() == 3) { // LINE
                // BAR x, y, width, height
                // Adjust origin for negative dimensions (drawing in negative quadrant)
                int renderX = x;
                int renderY = y;
                int renderW = w;
                int renderH = h;
                
                // A negative origin would be rejected or wrap on the printer, so the bar is
                // clipped at 0 and its length shortened by the overhang; a bar left with no
                // positive length is dropped.
                if (renderX < 0) { renderW += renderX; renderX = 0; } // Clip to 0
                if (renderY < 0) { renderH += renderY; renderY = 0; }
                
                if (renderW > 0 && renderH > 0) {
                    sb.append(String.format(Locale.US, "BAR %d, %d, %d, %d\r\n", renderX, renderY, renderW, renderH));
                }
            } else if (el.getType() == 2) { // BOX / RECTANGLE
                // BOX x1, y1, x2, y2, thickness
                int x1 = x;
                int y1 = y;
                int x2 = x + w; // width in dots
                int y2 = y + h; // height in dots
                
                // Clipping at 0
                if (x1 < 0) x1 = 0;
                if (y1 < 0) y1 = 0;
                if (x2 < 0) x2 = 0; // If totally off left
                if (y2 < 0) y2 = 0; // If totally off top
                
                // Sanity check
                if (x2 > x1 && y2 > y1) {
                    sb.append(String.format(Locale.US, "BOX %d,%d,%d,%d,2\r\n", x1, y1, x2, y2));
                }
            }
        }

        // --- LOGEN marker text ---
        if (config != null && "LOGEN".equalsIgnoreCase(config.getCourierId()) && drawLines) {
            double frameX = 1.0;
            double frameY = 60.0;
            
            // 아래 변환 파이프라인을 타도록 가상 요소(Virtual TemplateElement) 생성
            if (pConfig != null) {
                TemplateElement virtualEl = new TemplateElement();
                virtualEl.setX(frameX);
                virtualEl.setY(frameY);
                virtualEl.setRotation(270); // 270도 고정 출력
                virtualEl.setType(0); // Type Text
                // Zero size marks it as unsized text, so the transform keeps the anchor without
                // offsetting.
                virtualEl.setWidth(0);
                virtualEl.setHeight(0);
                
                // TSPL 좌표 변환 엔진 호출
                double[] trans = transformToTsplCoordinates(virtualEl, pConfig.getRotation(), pConfig.getPaperWidth(), pConfig.getPaperHeight());
                
                int finalX = (int) Math.round(trans[0] * dotsPerMm);
                int finalY = (int) Math.round(trans[1] * dotsPerMm);
                int finalRot = (pConfig.getRotation() + 270) % 360;
                
                sb.append(String.format(Locale.US, "TEXT %d, %d, \"NANUM.TTF\", %d, 12, 12, \"LOGEN\"\r\n", finalX, finalY, finalRot));
                sb.append("; 로젠택배 라인인쇄 전용 텍스트\r\n");
            }
        }

        // Must come last; commands after PRINT would not apply to this label.
        sb.append("PRINT 1, 1\r\n"); // Print 1 copy
        
        return sb.toString();
    }

    /**
     * Transforms an element's logical coordinates (as seen in Editor)
     * to TSPL physical coordinates based on printer rotation.
     * Returns [x, y, w, h] in mm.
     */
    private static double[] transformToTsplCoordinates(TemplateElement el, int printRot, double pW, double pH) {
        double x = el.getX();
        double y = el.getY();
        double w = el.getWidth();
        double h = el.getHeight();
        
        // Text without width/height has no size; all other element types keep theirs
        boolean hasSize = !(el.getType() == 0 && !(el.getWidth() > 0 && el.getHeight() > 0));
        if (!hasSize) {
            w = 0; h = 0;
        }

        // --- Special Handling for Line/Rectangle ElementRotation ---
        // If element is rotated, rotate its Bounding Box correspondingly so it ends up at correct position/dimension in TSPL.
        // Logic: Rotate X, Y, W, H around local origin (top-left of 'x,y').
        if (el.getType() == 3 || el.getType() == 2) { // LINE or BOX/RECTANGLE
            double rx = x, ry = y, rw = w, rh = h;
            int rot = el.getRotation() % 360;
            if (rot < 0) rot += 360;

            switch (rot) {
                case 90:
                    // At 90 degrees the box grows to the left of the anchor, so x moves back by h
                    // and the dimensions swap; 270 mirrors this upward by w.
                    rx = x - h; // Shift left by visual height
                    ry = y;
                    rw = h;
                    rh = w;
                    break;
                case 180:
                    rx = x - w;
                    ry = y - h;
                    rw = w;
                    rh = h;
                    break;
                case 270:
                    rx = x;
                    ry = y - w; // Shift up by visual width
                    rw = h;
                    rh = w;
                    break;
                // 0 and default: No change
            }
            x = rx; y = ry; w = rw; h = rh;
        }
        // -----------------------------------------------------------
        
        double tx, ty, tw, th;
        
        // Maps editor millimetres onto the printer frame. Sized elements subtract their own extent
        // so the far corner becomes the new top-left; for example, at 180 degrees on 100 x 150 mm
        // paper, a 20 x 10 box at (5, 5) lands at (75, 135). Unsized text rotates about its anchor
        // point only.
        switch (printRot) {
            case 90:
                tx = y;
                ty = pH - x - (hasSize ? w : 0);
                if (hasSize) {
                    // For rectangular elements, dimensions swap
                    tw = h;
                    th = w;
                } else {
                    // For Text, we keep w, h as 0 so the engine uses font size
                    tw = 0; th = 0; 
                }
                break;
            case 180: // 180 degrees
                tx = pW - x - (hasSize ? w : 0);
                ty = pH - y - (hasSize ? h : 0);
                tw = w;
                th = h;
                break;
            case 270:
                tx = pW - y - (hasSize ? h : 0);
                ty = x;
                if (hasSize) {
                    tw = h;
                    th = w;
                } else {
                    tw = 0; th = 0;
                }
                break;
            case 0:
            default:
                tx = x;
                ty = y;
                if (hasSize) {
                    tw = w;
                    th = h;
                } else {
                    tw = 0; th = 0;
                }
                break;
        }
        
        return new double[] { tx, ty, tw, th };
    }

    private static String maskPhone(String phone) {
        if (phone == null || phone.isEmpty()) return "";
        String number = phone.replaceAll("[^0-9]", "");
        // Numbers with fewer than 7 digits, and 7 to 9 digits, are returned with their original
        // formatting, unmasked.
        if (number.length() < 7) return phone;
        
        // 10자리 이상: 가운데 자리를 별표로 가림 (11자리면 4자, 10자리면 3자)
        if (number.length() >= 10) {
            int protectCount = (number.length() == 11) ? 4 : 3;
            String stars = "";
            for (int i = 0; i < protectCount; i++) stars += "*";
            // The output is rebuilt from digits only; for example 01012345678 becomes
            // "010-****-5678", and a 10-digit number hides 3 digits.
            return number.substring(0, 3) + "-" + stars + "-" + number.substring(3 + protectCount);
        }
        
        // 그 외에는 원본 그대로 반환
        return phone;
    }

    private static String replaceVariables(String text, OrderData order, WaybillResult result, CourierConfig config) {
        if (text == null || text.isEmpty()) return text;
        String res = text;
        
        // 1. Result variables take priority
        if (result != null && result.getVariables() != null) {
            for (Map.Entry<String, String> entry : result.getVariables().entrySet()) {
                // Result variables run first, so a key that also names an order placeholder wins:
                // the later order replacement finds nothing left to replace. Matching ignores
                // case, so "{WaybillNo}" from the result also consumes "{waybillno}".
                res = replaceIgnoreCase(res, "{" + entry.getKey() + "}", entry.getValue());
            }
        }
        
        // 2. Order data fields
        if (order != null) {
            res = replaceIgnoreCase(res, "{waybillItemName}", order.getItemName());
            res = replaceIgnoreCase(res, "{itemName}", order.getItemName());
            res = replaceIgnoreCase(res, "{ItemName}", order.getItemName());
            res = replaceIgnoreCase(res, "{productSummary}", order.getOptionInformation());
            
            res = replaceIgnoreCase(res, "{receiverName}", order.getReceiverName());
            res = replaceIgnoreCase(res, "{ReceiverName}", order.getReceiverName());
            
            // 전화번호 마스킹 여부 확인 (기본값 true)
            boolean maskEnabled = (config == null || config.isMaskReceiverPhone());
            
            // The landline number is preferred and the mobile number is the fallback, so
            // "{receiverMobile}" may print the landline.
            String rPhone = (order.getReceiverPhone() != null && !order.getReceiverPhone().isEmpty()) ? order.getReceiverPhone() : order.getReceiverMobile();
            if (rPhone == null) rPhone = "";
            String rPhoneMasked = maskPhone(rPhone);
            
            String finalPhoneValue = maskEnabled ? rPhoneMasked : rPhone;

            // 기본/표준 변수 매핑 (설정에 따라 마스킹 적용)
            res = replaceIgnoreCase(res, "{receiverPhone}", finalPhoneValue);
            res = replaceIgnoreCase(res, "{ReceiverPhone}", finalPhoneValue);
            res = replaceIgnoreCase(res, "{receiverMobile}", finalPhoneValue);
            res = replaceIgnoreCase(res, "{ReceiverMobile}", finalPhoneValue);
            
            // 명시적 변수 매핑 (원본 및 마스킹) - 항상 결과 치환
            String rPhoneRaw = rPhone;
            String rPhoneMaskedVar = maskPhone(rPhone);
            String rMobileRaw = order.getReceiverMobile() != null ? order.getReceiverMobile() : "";
            String rMobileMaskedVar = maskPhone(rMobileRaw);

            res = replaceIgnoreCase(res, "{receiverPhoneRaw}", rPhoneRaw);
            res = replaceIgnoreCase(res, "{ReceiverPhoneRaw}", rPhoneRaw);
            res = replaceIgnoreCase(res, "{receiverMobileRaw}", rMobileRaw);
            res = replaceIgnoreCase(res, "{ReceiverMobileRaw}", rMobileRaw);
            res = replaceIgnoreCase(res, "{receiverPhoneMasked}", rPhoneMaskedVar);
            res = replaceIgnoreCase(res, "{ReceiverPhoneMasked}", rPhoneMaskedVar);
            res = replaceIgnoreCase(res, "{receiverMobileMasked}", rMobileMaskedVar);
            res = replaceIgnoreCase(res, "{ReceiverMobileMasked}", rMobileMaskedVar);
            
            res = replaceIgnoreCase(res, "{receiverAddress}", order.getReceiverAddress());
            res = replaceIgnoreCase(res, "{ReceiverAddress}", order.getReceiverAddress());
            res = replaceIgnoreCase(res, "{receiverAddressDetail}", order.getReceiverAddressDetail());
            res = replaceIgnoreCase(res, "{ReceiverAddressDetail}", order.getReceiverAddressDetail());
            res = replaceIgnoreCase(res, "{receiverPostCode}", order.getReceiverPostCode());
            res = replaceIgnoreCase(res, "{ReceiverPostCode}", order.getReceiverPostCode());
            
            res = replaceIgnoreCase(res, "{senderName}", order.getSenderName());
            res = replaceIgnoreCase(res, "{SenderName}", order.getSenderName());
            res = replaceIgnoreCase(res, "{senderPhone}", order.getSenderPhone());
            res = replaceIgnoreCase(res, "{SenderPhone}", order.getSenderPhone());
            res = replaceIgnoreCase(res, "{senderAddress}", order.getSenderAddress());
            res = replaceIgnoreCase(res, "{SenderAddress}", order.getSenderAddress());
            res = replaceIgnoreCase(res, "{senderAddressDetail}", order.getSenderAddressDetail());
            res = replaceIgnoreCase(res, "{SenderAddressDetail}", order.getSenderAddressDetail());
            res = replaceIgnoreCase(res, "{senderPostCode}", order.getSenderPostCode());
            res = replaceIgnoreCase(res, "{SenderPostCode}", order.getSenderPostCode());
            
            res = replaceIgnoreCase(res, "{waybillNo}", order.getWaybillNo());
            res = replaceIgnoreCase(res, "{waybill_no}", order.getWaybillNo());
            res = replaceIgnoreCase(res, "{orderId}", order.getOrderId());
            res = replaceIgnoreCase(res, "{orderNumber}", order.getOrderNumber());
            res = replaceIgnoreCase(res, "{deliveryMemo}", order.getDeliveryMemo());
            res = replaceIgnoreCase(res, "{dlv_memo}", order.getDeliveryMemo());
            // Produces the number as text, so a missing quantity prints as its primitive default,
            // not blank.
            res = replaceIgnoreCase(res, "{quantity}", String.valueOf(order.getQuantity()));
            res = replaceIgnoreCase(res, "{fareType}", order.getFareType());
            res = replaceIgnoreCase(res, "{boxSize}", order.getBoxSize());
        }
        
        // 3. Clear unmatched variables
        res = res.replaceAll("(?i)\\{[^}]+\\}", "");
        
        return res;
    }

    private static String replaceIgnoreCase(String source, String target, String replacement) {
        if (source == null || target == null) return source;
        String repStr = (replacement == null) ? "" : replacement;
        // A simple but effective case-insensitive replace as String.replace is case-sensitive
        int idx = source.toLowerCase().indexOf(target.toLowerCase());
        while (idx != -1) {
            source = source.substring(0, idx) + repStr + source.substring(idx + target.length());
            // Resumes the search after the inserted text, so a replacement that itself contains
            // the target is never rescanned and the loop cannot run forever. Lowercasing is
            // assumed to keep string length, since the index found in the lowercased copy is used
            // to cut the original.
            idx = source.toLowerCase().indexOf(target.toLowerCase(), idx + repStr.length());
        }
        return source;
    }

    private static String escapeTsplString(String str) {
        if (str == null) return "";
        // Simple escaping for TSPL (internal quotes, control chars)
        return str.replace("\"", "'").replace("\r", "").replace("\n", " ");
    }
}
