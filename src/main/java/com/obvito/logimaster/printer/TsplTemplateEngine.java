/*
 * Builds TSPL printer command text for a shipping label by filling {key} placeholders in a
 * template from one flat string map. The order fills the map first: sender fields, receiver fields
 * with a masked name and an optionally masked phone, item, memo and fare type. The waybill result
 * comes next, and its slip number and free-form variables can overwrite earlier keys. For LOGEN
 * labels, the fare label, fare symbol, size code and freight text are then derived from that map,
 * a few fields are length-capped, and one substitution pass produces the text. The config-based
 * overload hands element layouts to TsplGenerator instead, and toEucKrBytes turns the text into
 * printer bytes.
 */
package com.obvito.logimaster.printer;

import com.obvito.logimaster.data.model.CourierConfig;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.WaybillResult;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TsplTemplateEngine {

    /**
     * Keeps prefixLen leading and suffixLen trailing characters of the trimmed value and puts one
     * star in place of each hidden character, so with 1 and 1 "홍길동" becomes "홍*동". A value no
     * longer than prefixLen + suffixLen keeps only its first character and stars the rest, so "AB"
     * gives "A*" and a single character comes back unchanged. Blank or null input gives "".
     */
    private String maskValue(String value, int prefixLen, int suffixLen) {
        if (value == null || value.trim().isEmpty()) return "";
        String s = value.trim();
        if (s.length() <= prefixLen + suffixLen) {
            StringBuilder stars = new StringBuilder();
            for (int i = 0; i < Math.max(0, s.length() - 1); i++) stars.append("*");
            return s.charAt(0) + stars.toString();
        }
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < s.length() - prefixLen - suffixLen; i++) stars.append("*");
        return s.substring(0, prefixLen) + stars.toString() + s.substring(s.length() - suffixLen);
    }

    /**
     * 전화번호 마스킹 포맷: 010-****-1234 (11자리) / 010-***-1234 (10자리)
     */
    private String maskPhone(String phone) {
        if (phone == null || phone.trim().isEmpty()) return "";
        // 숫자만 추출
        String digits = phone.replaceAll("[^0-9]", "");
        // Fewer than seven digits return the input as typed, and so do seven to nine digits at the
        // final return; only 10 or more digits are reformatted.
        if (digits.length() < 7) return phone;
        if (digits.length() >= 10) {
            // 0101234567 (10자리) or 01012345678 (11자리)
            int midLen = (digits.length() == 11) ? 4 : 3;
            StringBuilder stars = new StringBuilder();
            for (int i = 0; i < midLen; i++) stars.append("*");
            // Keeps the first three digits and everything after the stars. "010-1234-5678" gives
            // 01012345678, midLen 4 and "010-****-5678", while "0101234567" gives "010-***-4567".
            // More than 11 digits use midLen 3 and keep everything after the sixth digit.
            return digits.substring(0, 3) + "-" + stars.toString() + "-" + digits.substring(midLen + 3);
        }
        return phone;
    }

    /**
     * TSPL 명령어 템플릿의 {Placeholder}를 실제 데이터로 치환합니다.
     */
    public String render(String tsplTemplate, WaybillResult waybillResult, OrderData orderData) {
        // With a null config, receiver phone masking stays on.
        return render(tsplTemplate, waybillResult, orderData, null);
    }

    /**
     * Returns "" for a null template. If the order or waybill is null, its keys are simply absent,
     * and those placeholders render as "".
     */
    public String render(String tsplTemplate, WaybillResult waybillResult, OrderData orderData, CourierConfig config) {
        if (tsplTemplate == null) {
            return "";
        }
        Map<String, String> map = new HashMap<>();

        // OrderData 기초 정보 매핑 (기존 키 및 대문자 조합 추가)
        if (orderData != null) {
            String sndName = safe(orderData.getSenderName());
            String sndPhone = safe(orderData.getSenderPhone());
            String sndAddr = safe(orderData.getSenderAddress());
            String sndAddrDetail = safe(orderData.getSenderAddressDetail());
            
            map.put("order_id", safe(orderData.getOrderId()));
            map.put("sender_name", sndName);
            map.put("SenderName", sndName);
            map.put("sender_phone", sndPhone);
            map.put("SenderPhone", sndPhone);
            map.put("sender_address", sndAddr);
            map.put("SenderAddress", sndAddr);
            map.put("sender_address_detail", sndAddrDetail);
            map.put("sender_postcode", safe(orderData.getSenderPostCode()));
            
            String rcvName = safe(orderData.getReceiverName());
            String rcvPhone = safe(orderData.getReceiverPhone());
            // Falls back to the mobile number only when the phone is null or empty.
            if (rcvPhone.isEmpty()) rcvPhone = safe(orderData.getReceiverMobile());
            
            // Masking defaults to on and only a config turns it off. The receiverPhoneMasked and
            // rcvPhoneMasked keys are masked either way, and the Raw keys never are, so a template
            // can choose one explicitly.
            boolean shouldMask = true;
            if (config != null) {
                shouldMask = config.isMaskReceiverPhone();
            }
            
            String maskedRcvName = maskValue(rcvName, 1, 1);
            String maskedRcvPhone = shouldMask ? maskPhone(rcvPhone) : rcvPhone;
            
            // 원본/마스킹 전화번호 변수 매핑
            String rcvPhoneMaskedVal = maskPhone(rcvPhone);
            String rcvPhoneRawVal = rcvPhone;
            
            map.put("receiver_name", maskedRcvName);
            map.put("ReceiverName", maskedRcvName);
            map.put("receiver_phone", maskedRcvPhone);
            map.put("ReceiverPhone", maskedRcvPhone);
            map.put("receiverPhoneRaw", rcvPhoneRawVal);
            map.put("ReceiverPhoneRaw", rcvPhoneRawVal);
            map.put("receiverPhoneMasked", rcvPhoneMaskedVal);
            map.put("ReceiverPhoneMasked", rcvPhoneMaskedVal);
            
            map.put("receiver_address", safe(orderData.getReceiverAddress()));
            map.put("ReceiverAddress", safe(orderData.getReceiverAddress()));
            map.put("receiver_address_detail", safe(orderData.getReceiverAddressDetail()));
            map.put("receiver_postcode", safe(orderData.getReceiverPostCode()));
            
            map.put("item_name", safe(orderData.getItemName()));
            map.put("ItemName", safe(orderData.getItemName()));
            map.put("quantity", String.valueOf(orderData.getQuantity()));
            map.put("qty", String.valueOf(orderData.getQuantity()));
            map.put("delivery_memo", safe(orderData.getDeliveryMemo()));
            map.put("dlv_memo", safe(orderData.getDeliveryMemo()));
            map.put("remarks", safe(orderData.getDeliveryMemo()));
            map.put("fare_type", safe(orderData.getFareType()));
            map.put("FREIGHT_TYPE", safe(orderData.getFareType()));
            
            // 축약 변수 매핑
            String sndFull = (sndName + " " + sndPhone + " / " + sndAddr + " " + sndAddrDetail).trim();
            map.put("sndAddr", sndFull);
            
            String rcvAddr1 = safe(orderData.getReceiverAddress());
            // Takes the last space-separated word of the receiver address, so "서울 강남구 역삼동" gives
            // "역삼동". It is cut to five characters later.
            String dong = rcvAddr1;
            if (dong.contains(" ")) {
                dong = dong.substring(dong.lastIndexOf(' ') + 1);
            }
            map.put("dong", dong);
            String rcvFull = (rcvAddr1 + " " + safe(orderData.getReceiverAddressDetail())).trim();
            map.put("rcvAddr", rcvFull);
            map.put("goodsNm", safe(orderData.getItemName()));
            
            map.put("rcvNameMasked", maskedRcvName);
            map.put("rcvPhoneRaw", rcvPhoneRawVal);
            map.put("rcvPhoneMasked", rcvPhoneMaskedVal);
            // Uses the always-masked phone, whatever the config says.
            String rcvInfoVal = (maskedRcvName + " " + rcvPhoneMaskedVal).trim();
            map.put("rcvInfo", rcvInfoVal);
        }

        // WaybillResult 운송장 정보 매핑
        if (waybillResult != null) {
            // Slip-number keys are set only for a non-empty slip number. waybill_no and slipNo
            // keep the hyphens, while waybill_no_raw and barcode drop them, so "1234-5678-90"
            // gives "1234567890".
            if (waybillResult.getSlipNo() != null && !waybillResult.getSlipNo().isEmpty()) {
                String cleanWbl = waybillResult.getSlipNo().replace("-", "");
                map.put("waybill_no", waybillResult.getSlipNo());
                map.put("waybill_no_raw", cleanWbl);
                map.put("slipNo", waybillResult.getSlipNo());
                map.put("barcode", cleanWbl);
            }
            // Variables are copied last, so a variable whose key matches an order key above
            // replaces it, the masked receiver keys included. The LOGEN step below reads keys such
            // as fareTy, totFare, dlvFare, extraFare, boxTyCd and terminal, which only these
            // variables supply here.
            if (waybillResult.getVariables() != null) {
                for (Map.Entry<String, String> e : waybillResult.getVariables().entrySet()) {
                    map.put(e.getKey(), safe(e.getValue()));
                }
            }
        }

        // 택배사 결정 (OrderData 우선, 실패 시 WaybillResult의 slipNo 등으로 보완)
        String courierId = (orderData != null ? orderData.getCourierCode() : null);
        // With no courier code on the order, a waybill whose variables contain slipNo or terminal
        // is treated as LOGEN. A non-null courier code is never replaced.
        if (courierId == null && waybillResult != null && waybillResult.getVariables() != null) {
            if (waybillResult.getVariables().containsKey("slipNo") || 
                waybillResult.getVariables().containsKey("terminal")) {
                courierId = "LOGEN";
            }
        }

        // [로젠택배 특수 포맷팅]
        if ("LOGEN".equalsIgnoreCase(courierId)) {
            // 1. 운임구분 (fareTy 코드 우선, 없으면 fareTyNm/fare_type 텍스트 기반 판별)
            String fareTyNmStr = map.get("fareTyNm");
            // The name text falls back from fareTyNm to the order's fare_type, and to "신용" when
            // there is no order data.
            if (fareTyNmStr == null) fareTyNmStr = map.get("fare_type");
            if (fareTyNmStr == null) fareTyNmStr = (orderData != null ? orderData.getFareType() : "신용");
            
            String fareTyCode = map.get("fareTy");
            if (fareTyCode == null) fareTyCode = "";
            
            String displayFareNm = "신용";
            // A known fareTy code decides the label outright. Any other code, or none, searches
            // the name text for "선불" and then "착불", with "신용" otherwise, so code "999" with name
            // "착불요금" gives "착불".
            switch (fareTyCode) {
                case "010":
                    displayFareNm = "선불";
                    break;
                case "020":
                    displayFareNm = "착불";
                    break;
                case "030":
                case "040":
                    displayFareNm = "신용";
                    break;
                default:
                    if (fareTyNmStr.contains("선불")) displayFareNm = "선불";
                    else if (fareTyNmStr.contains("착불")) displayFareNm = "착불";
                    else displayFareNm = "신용";
                    break;
            }
            // Overwrites the FREIGHT_TYPE that was set from order data.
            map.put("FREIGHT_TYPE", displayFareNm);

            // 2. 운임심볼 산출 (배송비 기반 A~M, S 재계산)
            // 주의: totFare나 dlvFare 키 모두 확인
            String dlvFareStr = map.get("totFare");
            if (dlvFareStr == null) dlvFareStr = map.get("dlvFare");
            if (dlvFareStr == null) dlvFareStr = "2500"; // 기본값
            String fareSymbol = "A";
            try {
                double amount = Double.parseDouble(dlvFareStr.replace(",", ""));
                fareSymbol = getLogenFareSymbol(amount);
            } catch (Exception ignored) {}

            // 3. 크기코드(PRICE_AMT) 산출: boxTyCd가 있으면 숫자 부분 / 10 사용
            String boxTyCd = map.get("boxTyCd");
            if (boxTyCd == null) boxTyCd = "";
            String sizeCode = "8"; // 기본값
            if (!boxTyCd.isEmpty() && boxTyCd.length() >= 5) {
                String numPart = "";
                for (char c : boxTyCd.toCharArray()) {
                    if (Character.isDigit(c)) numPart += c;
                }
                try {
                    int totalSize = Integer.parseInt(numPart);
                    sizeCode = String.valueOf(totalSize / 10);
                } catch (Exception ignored) {}
            }
            // Symbol "C" with size 12 gives "(C)12".
            String combinedAmt = "(" + fareSymbol + ")" + sizeCode;
            map.put("PRICE_AMT", combinedAmt);

            // 4. 운임 상세(FREIGHT_DETAIL) 계산 로직
            // displayFareNm already lets a known fareTy code win over the fare name text.
            boolean isPayOnDelivery = "착불".equals(displayFareNm);
            String finalFreightDetail;
            String finalFreightTotal;

            // In the 착불 branch, dlvFare and totFare default to 2500 and extraFare to 0 when they
            // are missing or unparsable. totFare is derived as dlvFare + extraFare only when its
            // key is absent or empty; a present but unparsable totFare stays 2500.
            if (isPayOnDelivery) {
                // 착불 기본 운임
                String dlvFareStr2 = map.get("dlvFare");
                double dlvFare = 2500.0;
                if (dlvFareStr2 != null && !dlvFareStr2.isEmpty()) {
                    try {
                        dlvFare = Double.parseDouble(dlvFareStr2.replace(",", ""));
                    } catch (Exception ignored) {}
                }
                // 추가 운임 (제주/도서산간 할증)
                String extraFareStr2 = map.get("extraFare");
                double extraFare = 0.0;
                if (extraFareStr2 != null && !extraFareStr2.isEmpty()) {
                    try {
                        extraFare = Double.parseDouble(extraFareStr2.replace(",", ""));
                    } catch (Exception ignored) {}
                }
                
                String totFareStr2 = map.get("totFare");
                double totFare = 2500.0;
                if (totFareStr2 != null && !totFareStr2.isEmpty()) {
                    try {
                        totFare = Double.parseDouble(totFareStr2.replace(",", ""));
                    } catch (Exception ignored) {}
                } else {
                    totFare = dlvFare + extraFare;
                }

                String rcvAddrPart = map.get("rcvAddr");
                if (rcvAddrPart == null) rcvAddrPart = map.get("ReceiverAddress");
                if (rcvAddrPart == null) rcvAddrPart = "";

                // "#,###" groups thousands and prints no decimals, so 3000.0 becomes "3,000".
                DecimalFormat dfFormatter = new DecimalFormat("#,###");
                String dlvFareFormatted = dfFormatter.format(dlvFare);
                String extraFareFormatted = dfFormatter.format(extraFare);
                String totFareFormatted = dfFormatter.format(totFare);

                // With a surcharge, an address containing 제주 or one of the other listed words
                // shows a region note instead of the surcharge amount. For example, dlvFare 3000,
                // extraFare 3000 and a 제주 address give "착불 3,000\n(제주지역)" with the total "합계
                // 6,000". With no surcharge, both strings show only the base fare.
                if (extraFare > 0) {
                    if (rcvAddrPart.contains("제주")) {
                        finalFreightDetail = "착불 " + dlvFareFormatted + "\n(제주지역)";
                        finalFreightTotal = "합계 " + totFareFormatted;
                    } else if (rcvAddrPart.contains("도서") || rcvAddrPart.contains("산간") || 
                               rcvAddrPart.contains("울릉") || rcvAddrPart.contains("독도") || 
                               rcvAddrPart.contains("옹진") || rcvAddrPart.contains("신안") || 
                               rcvAddrPart.contains("완도") || rcvAddrPart.contains("진도")) {
                        finalFreightDetail = "착불 " + dlvFareFormatted + "\n(산간지역)";
                        finalFreightTotal = "합계 " + totFareFormatted;
                    } else {
                        finalFreightDetail = "착불 " + dlvFareFormatted + "\n할증 " + extraFareFormatted;
                        finalFreightTotal = "합계 " + totFareFormatted;
                    }
                } else {
                    finalFreightDetail = "착불 " + dlvFareFormatted;
                    finalFreightTotal = "착불 " + dlvFareFormatted;
                }
            } else {
                // 선불 / 신용 / 기타 타입인 경우: 운임구분/운임심볼 조합
                String costAmt = map.get("PRICE_AMT");
                if (costAmt == null) costAmt = "";
                String combinedDisplay;
                if (!costAmt.isEmpty()) {
                    combinedDisplay = displayFareNm + " / " + costAmt;
                } else {
                    combinedDisplay = displayFareNm;
                }
                finalFreightDetail = combinedDisplay;
                finalFreightTotal = combinedDisplay;
            }

            // 5. 최종 결합된 멀티 라인 문자열을 TSPL 템플릿이 읽어들일 키값에 할당
            map.put("FREIGHT_DETAIL", finalFreightDetail);
            map.put("FREIGHT_TOTAL", finalFreightTotal);

            // 6. 기타 매핑
            if (map.get("sndrSalesNm") != null) {
                map.put("sndSalesNm", map.get("sndrSalesNm")); // 발송대리점
            }
            if (map.get("classCd") != null) {
                map.put("divCd", map.get("classCd")); // 구분코드
            }
            // 발행매장정보(sndSalesNm)가 없을 경우 빈 문자열 처리
            if (map.get("sndSalesNm") == null || map.get("sndSalesNm").isEmpty()) {
                map.put("sndSalesNm", "");
            }

            // A barcode variable from the waybill may have replaced the cleaned slip number, so
            // hyphens and outer spaces are stripped again.
            if (map.get("barcode") != null) {
                map.put("barcode", map.get("barcode").replace("-", "").trim());
            }
        }

        // 문자열 길이 제한 (글자수 초과 시 말줄임표 처리)
        map.put("terminal", limitLength(map.get("terminal"), 7));
        map.put("dong", limitLength(map.get("dong"), 5));
        map.put("pickUpSalesNm", limitLength(map.get("pickUpSalesNm"), 8));
        map.put("sndSalesNm", limitLength(map.get("sndSalesNm"), 8));
        
        // 7. 템플릿의 {Key} Placeholder를 매핑 값으로 치환
        // One pass over the template: each {key} gets its value after passing it through safe(), and
        // a placeholder with no value or no key becomes "". Braces inside a value are kept as typed.
        Matcher placeholder = Pattern.compile("\\{([^}]+)\\}").matcher(tsplTemplate);
        StringBuffer result = new StringBuffer();
        while (placeholder.find()) {
            // quoteReplacement stops a $ or \ in a value from being read as a group reference.
            placeholder.appendReplacement(result, Matcher.quoteReplacement(safe(map.get(placeholder.group(1)))));
        }
        return placeholder.appendTail(result).toString();
    }

    private String limitLength(String value, int maxLength) {
        if (value == null || value.isEmpty()) return "";
        if (value.length() > maxLength) {
            return value.substring(0, maxLength - 1) + "..";
        }
        return value;
    }

    /**
     * Upper bounds are inclusive and rise by 500 up to 7000, then by 1000 up to 10000. So 2500
     * gives "A", 2501 gives "B", 7500 gives "K", and anything above 10000 gives "S".
     */
    private String getLogenFareSymbol(double amount) {
        if (amount <= 2500) return "A";
        if (amount <= 3000) return "B";
        if (amount <= 3500) return "C";
        if (amount <= 4000) return "D";
        if (amount <= 4500) return "E";
        if (amount <= 5000) return "F";
        if (amount <= 5500) return "G";
        if (amount <= 6000) return "H";
        if (amount <= 6500) return "I";
        if (amount <= 7000) return "J";
        if (amount <= 8000) return "K";
        if (amount <= 9000) return "L";
        if (amount <= 10000) return "M";
        return "S";
    }

    /**
     * 요소(elements) 기반 설정이면 TsplGenerator로 TSPL 명령을 생성하고,
     * 그렇지 않으면 템플릿 문자열 방식으로 렌더링합니다.
     */
    public String render(CourierConfig config, WaybillResult waybillResult, OrderData orderData, int dpi) {
        return render(config, waybillResult, orderData, dpi, true);
    }

    /**
     * Element-based configs go to TsplGenerator and the template string is ignored. Otherwise the
     * print config's template is rendered with this config, so its phone masking setting applies.
     * Returns "" when there is no config or no source.
     */
    public String render(CourierConfig config, WaybillResult waybillResult, OrderData orderData, int dpi, boolean drawLines) {
        if (config == null) return "";
        if (config.getElements() != null && !config.getElements().isEmpty()) {
            return TsplGenerator.generate(config, orderData, waybillResult, dpi, 3.0, 8, drawLines);
        }
        // Fallback to legacy template string if elements list is not available
        if (config.getPrintConfig() != null) {
            return render(config.getPrintConfig().getTemplate(), waybillResult, orderData, config);
        }
        return "";
    }

    /**
     * 레거시 호환용 메서드 (회전/용지 크기/DPI 인자는 사용하지 않음)
     */
    @Deprecated
    public String render(String tsplTemplate, WaybillResult waybillResult, OrderData orderData, int rotation, double paperWidth, double paperHeight, int dpi) {
        return render(tsplTemplate, waybillResult, orderData);
    }

    /**
     * TSPL 문자열을 EUC-KR 인코딩 바이트 배열로 변환
     */
    public byte[] toEucKrBytes(String tspl) {
        // If the platform lacks EUC-KR, the text is encoded as UTF-8 instead.
        try {
            return tspl.getBytes(Charset.forName("EUC-KR"));
        } catch (Exception e) {
            return tspl.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs on every value at substitution. Double quotes become single quotes so a value cannot
     * close a quoted TSPL string. Carriage returns are dropped and line feeds become spaces, which
     * keeps each command on one line.
     */
    private String safe(String s) {
        if (s == null) return "";
        return s.replace("\"", "'")
                .replace("\r", "")
                .replace("\n", " ");
    }
}
