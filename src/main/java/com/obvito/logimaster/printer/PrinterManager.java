package com.obvito.logimaster.printer;

import android.content.Context;
import android.util.Log;

import com.obvito.logimaster.data.local.AgentSettingsManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 블루투스, USB, WiFi 프린터 중 하나를 선택적으로 연결하여
 * TSPL 텍스트 명령 전송과 바이트스트림 처리를 통합 관리합니다.
 */
@Singleton
public class PrinterManager {

    public enum ConnectionType {
        BLUETOOTH, USB, WIFI, NONE
    }

    private final BluetoothPrinterManager btPrinter;
    private final UsbPrinterManager usbPrinter;
    private final WifiPrinterManager wifiPrinter;
    private final AgentSettingsManager settings;
    private final TsplTemplateEngine tsplEngine;

    /** A CLS command: "CLS" at the start of a line, after any spaces or tabs. */
    private static final Pattern CLS_COMMAND = Pattern.compile("(?m)^[ \\t]*CLS");
    
    /**
     * Only this type decides which of the three managers sendRawBytes and queryStatus use. NONE
     * makes them throw.
     */
    private ConnectionType currentType = ConnectionType.NONE;
    private String currentAddress = "";


    @Inject
    public PrinterManager(BluetoothPrinterManager btPrinter,
                          UsbPrinterManager usbPrinter,
                          WifiPrinterManager wifiPrinter,
                          AgentSettingsManager settings,
                          TsplTemplateEngine tsplEngine) {
        this.btPrinter = btPrinter;
        this.usbPrinter = usbPrinter;
        this.wifiPrinter = wifiPrinter;
        this.settings = settings;
        this.tsplEngine = tsplEngine;
        
        // 설정에 저장된 프린터 타입과 주소 복원 시도
        try {
            String typeStr = settings.getPrinterType();
            currentAddress = settings.getPrinterAddress();
            if (typeStr != null && !typeStr.isEmpty()) {
                // valueOf throws on any name outside the enum. The catch below then resets both
                // fields. If the saved type is empty, the type stays NONE but the saved address is
                // still kept.
                currentType = ConnectionType.valueOf(typeStr);
            }
        } catch (Exception e) {
            currentType = ConnectionType.NONE;
            currentAddress = "";
        }
    }


    /**
     * 현재 설정된 프린터 타입의 연결 상태를 반환합니다.
     */
    public boolean isConnected() {
        switch (currentType) {
            case BLUETOOTH: return btPrinter.isConnected();
            case USB: return usbPrinter.isConnected();
            case WIFI: return wifiPrinter.isConnected();
            default: return false;
        }
    }

    /**
     * 현재 설정된 프린터의 DPI를 반환합니다.
     */
    public int getDpi() {
        return settings.getPrinterDpi();
    }

    /**
     * 선택한 타입과 주소로 프린터에 접속합니다.
     */
    public void connect(ConnectionType type, String address, Context context) throws Exception {
        // disconnect sets the type to NONE first. If the connect below throws, the state stays
        // NONE and the settings are left unchanged.
        disconnect(); // 기존 연결 해제

        // NONE has no case here, so connecting with NONE only clears the state and saves "NONE" to
        // the settings.
        switch (type) {
            case BLUETOOTH: btPrinter.connect(context, address); break;
            case USB:       usbPrinter.connect(context, address); break;
            case WIFI:      wifiPrinter.connect(address); break;
        }

        // 연결 성공 시 현재 상태 업데이트
        this.currentType = type;
        this.currentAddress = address;
        
        // 다음 실행 시 복원할 수 있도록 설정에 저장
        settings.savePrinterInfo(type.name(), address);
    }

    /**
     * TSPL 텍스트를 EUC-KR 바이트로 변환하여 현재 프린터로 전송합니다.
     */
    public void sendTspl(String tspl, int defaultDirection) throws Exception {
        // --- 설정 반영 (테두리, 선 인쇄 옵션) ---
        
        if (!settings.isPrintLines()) {
            tspl = filterLines(tspl);
        }
        
        if (settings.isPrintBorder()) {
            // The border is injected after filterLines runs, so it is printed even when line
            // printing is off.
            tspl = injectBorder(tspl);
        }
        
        // This runs last so the SPEED and DENSITY taken from the settings replace any the template
        // already carries.
        tspl = injectSpeedAndDensity(tspl, defaultDirection); // 설정된 출력 속도, 진하기와 기본 방향을 주입함

        Log.d("PrinterManager", "[TSPL 전송 명령]:\n" + tspl);
        byte[] data = tsplEngine.toEucKrBytes(tspl);
        sendRawBytes(data);
    }

    /**
     * 이미 변환된 바이트스트림을 현재 프린터로 전송합니다.
     */
    public void sendRawBytes(byte[] data) throws Exception {
        switch (currentType) {
            case BLUETOOTH: btPrinter.sendBytes(data); break;
            case USB:       usbPrinter.sendBytes(data); break;
            case WIFI:      wifiPrinter.sendBytes(data); break;
            default:        throw new Exception("프린터 미연결");
        }
    }

    /**
     * 프린터에 상태 조회 명령을 보내 응답 바이트를 반환합니다.
     */
    public byte[] queryStatus() throws Exception {
        // 1차 시도: ~!E 와 ESC ! S 상태 조회 명령
        String cmd1 = "~!E\r\n\u001b!S";
        byte[] req = cmd1.getBytes(StandardCharsets.US_ASCII);
        
        // Throws "프린터 미연결" before any read when the type is NONE.
        sendRawBytes(req);
        
        // 응답 수집 (최대 32바이트, 1.5초 대기)
        byte[] res = null;
        // A failure or timeout on the first read (32 bytes max, 1500 ms) is swallowed so the
        // single-byte ~!? query still gets a try.
        try {
            switch (currentType) {
                case BLUETOOTH: res = btPrinter.readBytes(32, 1500); break;
                case USB:       res = usbPrinter.readBytes(32, 1500); break;
                case WIFI:      res = wifiPrinter.readBytes(32, 1500); break;
            }
        } catch (Exception e) {
            // 무시하고 2차 시도로 진행
        }
        
        if (res != null && res.length > 0) return res;
        
        // 2차 시도: ~!? 명령 후 1바이트 응답 대기
        sendRawBytes(new byte[]{0x7E, 0x21, 0x3F}); // ~!?
        
        // Unlike the first attempt, exceptions from this read reach the caller.
        switch (currentType) {
            case BLUETOOTH: return btPrinter.readBytes(1, 1000);
            case USB:       return usbPrinter.readBytes(1, 1000);
            case WIFI:      return wifiPrinter.readBytes(1, 1000);
            default:        throw new Exception("프린터 미연결");
        }
    }


    /**
     * 원본 텍스트의 SPEED/DENSITY 명령을 제거하고 설정된 출력 속도/진하기 명령을 주입합니다.
     * 원본에 방향(DIRECTION)이나 시프트(SHIFT) 명령이 없을 때만 기본값을 함께 주입합니다.
     */
    private String injectSpeedAndDensity(String tspl, int defaultDirection) {
        if (tspl == null || tspl.isEmpty()) return tspl;
        
        float speed = settings.getPrintSpeed();
        int density = settings.getPrintDensity();

        // 명령어 문자열 생성
        String sCmd = "SPEED " + String.valueOf(Math.round(speed)) + "\r\n";
        String dCmd = String.format(Locale.US, "DENSITY %d\r\n", density);
        String sNewPrefix = sCmd + dCmd;

        // 기존 SPEED, DENSITY 명령 제거
        String[] lines = tspl.split("\r?\n");
        StringBuilder sb = new StringBuilder();
        boolean hasDirection = false;
        boolean hasShift = false;
        
        for (String line : lines) {
            String trimmed = line.trim().toUpperCase();
            if (trimmed.startsWith("SPEED") || trimmed.startsWith("DENSITY")) {
                continue;
            }
            // contains rather than startsWith, so DIRECTION anywhere on a line counts as already
            // set.
            if (trimmed.contains("DIRECTION")) hasDirection = true;
            if (trimmed.startsWith("SHIFT")) hasShift = true;
            sb.append(line).append("\r\n");
        }
        
        String output = sb.toString();
        
        // 실제 주입할 명령어 조합
        StringBuilder fullPrefix = new StringBuilder();
        fullPrefix.append(sNewPrefix);
        
        if (!hasDirection) {
            // 기본 방향 지정
             fullPrefix.append("DIRECTION ").append(defaultDirection).append("\r\n");
        }
        
        if (!hasShift) {
             // SHIFT 0 적용
             fullPrefix.append("SHIFT 0\r\n");
        }
        
        String finalPrefix = fullPrefix.toString();
        
        // The prefix goes before each line that starts with the CLS command; "CLS" inside other
        // text, such as a TEXT command's content, is left alone.
        if (CLS_COMMAND.matcher(output).find()) {
            output = CLS_COMMAND.matcher(output).replaceAll(Matcher.quoteReplacement(finalPrefix) + "$0");
        } else {
            output = finalPrefix + output;
        }
        
        return output;
    }

    /**
     * 프린터 라벨의 외곽에 테두리(BOX)를 삽입합니다.
     */
    private String injectBorder(String tspl) {
        if (tspl == null || tspl.isEmpty()) return tspl;
        
        // SIZE 명령에서 용지 크기 파악
        double widthMm = 100.0;
        double heightMm = 125.0;
        int dpi = getDpi();
        
        String[] lines = tspl.split("\r?\n");
        for (String line : lines) {
            String l = line.trim();
            if (l.startsWith("SIZE")) {
                List<String> tokens = TsplPreviewRenderer.splitTsplLine(l);
                if (tokens.size() >= 3) {
                    try {
                        String wStr = tokens.get(1).replaceAll("[^0-9.]", "");
                        String hStr = tokens.get(2).replaceAll("[^0-9.]", "");
                        double w = Double.parseDouble(wStr);
                        double h = Double.parseDouble(hStr);
                        // Values are read as inches unless "mm" appears anywhere on the SIZE line.
                        boolean isInch = true;
                        if (l.toLowerCase().contains("mm")) isInch = false;
                        
                        if (isInch) {
                            widthMm = w * 25.4;
                            heightMm = h * 25.4;
                        } else {
                            widthMm = w;
                            heightMm = h;
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
        
        // 테두리 명령 생성 (1.5mm 여백)
        int margin = (int) Math.round(1.5 * (dpi / 25.4));
        int bw = (int) Math.round(widthMm * (dpi / 25.4)) - margin * 2;
        int bh = (int) Math.round(heightMm * (dpi / 25.4)) - margin * 2;
        
        String boxCmd = String.format(Locale.KOREA, "BOX %d,%d,%d,%d,4\r\n", margin, margin, margin + bw, margin + bh);
        
        if (CLS_COMMAND.matcher(tspl).find()) {
            // The box goes after each CLS command so that clearing the buffer does not erase it.
            return CLS_COMMAND.matcher(tspl).replaceAll("$0\r\n" + boxCmd);
        }
        return boxCmd + tspl;
    }

    /**
     * 명령 텍스트에서 선(BAR)과 박스(BOX) 라인을 제거합니다.
     */
    private String filterLines(String tspl) {
        if (tspl == null || tspl.isEmpty()) return tspl;
        
        String[] lines = tspl.split("\r?\n");
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            String trimmed = line.trim().toUpperCase();
            // BAR 또는 BOX 명령어로 시작하는 줄은 건너뜁니다.
            if (trimmed.startsWith("BAR ") || trimmed.startsWith("BOX ")) {
                continue;
            }
            sb.append(line).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * 현재 사용 중인 모든 프린터 연결을 해제합니다.
     */
    public void disconnect() {
        btPrinter.disconnect();
        usbPrinter.disconnect();
        wifiPrinter.disconnect();
        currentType = ConnectionType.NONE;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public ConnectionType getCurrentType() {
        return currentType;
    }
}
