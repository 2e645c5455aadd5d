/*
 * Sends an order through a configured chain of HTTP POST steps and turns the JSON replies into
 * result variables. For each step, a JSON body is built from mapping rules, headers and the URL
 * are filled through injectVariables, the request is posted with OkHttp, and a success field is
 * checked. Each parsed reply is then stored under its step id, so later steps can read it through
 * step: paths or {step:...} placeholders. testConnection runs the same build, post and check path
 * for the first step only, using a synthetic order. Agent settings supply the sender defaults and
 * the credential placeholders.
 */
package com.obvito.logimaster.waybill;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.model.ApiStep;
import com.obvito.logimaster.data.model.CourierConfig;
import com.obvito.logimaster.data.model.MappingInfo;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.RequestSchema;
import com.obvito.logimaster.data.model.WaybillResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 동적 배송사별 API 연결 및 송장번호 발급 서비스입니다.
 * 포워딩(Body Mapping), 추출(Response Mapping) 설정에 따라 요청을 구성하고 응답을 처리합니다.
 */
@Singleton
public class WaybillNumberService {

    /**
     * Supplies sender fallbacks for blank order fields and the values for {Agent:...}
     * placeholders.
     */
    private final AgentSettingsManager agentSettings;
    private final OkHttpClient httpClient;
    private final Gson gson;
    /**
     * Compared after trimming and lower-casing, and only once FALSY_STRINGS and the error/fail
     * substring test have not already rejected the code.
     */
    private static final Set<String> TRUTHY_STRINGS = new HashSet<>(Arrays.asList("true", "y", "success", "00", "0000", "ok", "200", "0", "000", "00000"));
    /**
     * Checked before TRUTHY_STRINGS, so a value in both sets, or one containing error or fail,
     * always counts as failure.
     */
    private static final Set<String> FALSY_STRINGS = new HashSet<>(Arrays.asList("false", "error", "fail", "999", "500"));

    /**
     * The agent settings and the HTTP client both come from injection; the Gson instance is built
     * here, so every parse in this class shares the number policy set below.
     */
    @Inject
    public WaybillNumberService(
            AgentSettingsManager agentSettings,
            OkHttpClient httpClient) {
        this.agentSettings = agentSettings;
        this.httpClient = httpClient;
        // 응답의 JSON 숫자는 보낸 그대로의 숫자 텍스트로 읽음 (송장번호·결과코드가 Double로 바뀌지 않도록)
        this.gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
    }

    /**
     * 주문 정보를 매핑 룰셋에 맞게 전송하고, API 응답으로부터 변수를 추출합니다.
     *
     * @param config 배송사 설정 정보
     * @param order  개별 주문 데이터
     * @return 추출된 변수가 담긴 송장 발급 결과
     * @throws Exception 통신 실패, HTTP 에러, 혹은 성공 조건 미충족 시 예외 발생
     */
    public WaybillResult fetchWaybillNumber(CourierConfig config, OrderData order) throws Exception {
        // 1. 비어 있는 발송인 정보는 에이전트 설정값으로 채움
        if (order.getSenderName() == null || order.getSenderName().trim().isEmpty()) {
            // The caller's OrderData itself is changed, so the filled-in sender values stay on the
            // object after this method returns. Whitespace-only values count as blank.
            order.setSenderName(agentSettings.getSenderName());
        }
        if (order.getSenderPhone() == null || order.getSenderPhone().trim().isEmpty()) {
            order.setSenderPhone(agentSettings.getSenderPhone());
        }
        if (order.getSenderMobile() == null || order.getSenderMobile().trim().isEmpty()) {
            order.setSenderMobile(agentSettings.getSenderMobile());
        }
        if (order.getSenderAddress() == null || order.getSenderAddress().trim().isEmpty()) {
            order.setSenderAddress(agentSettings.getSenderAddress());
        }
        if (order.getSenderAddressDetail() == null || order.getSenderAddressDetail().trim().isEmpty()) {
            order.setSenderAddressDetail(agentSettings.getSenderAddressDetail());
        }
        if (order.getSenderPostCode() == null || order.getSenderPostCode().trim().isEmpty()) {
            order.setSenderPostCode(agentSettings.getSenderPostCode());
        }

        // 2. 환경 변수 및 단계 데이터 저장소 초기화
        String baseUrl = config.getConnection().getBaseUrl();
        // Steps run in list order, and each one can only reference replies from steps that ran
        // before it.
        List<ApiStep> steps = config.getConnection().getSteps();
        // Maps a step id to that step's parsed reply. If a step id repeats, the later reply
        // replaces the earlier one.
        java.util.Map<String, java.util.Map<String, Object>> stepResults = new HashMap<>();
        // Despite its name, this holds only the last step's reply. It stays null when there are no
        // steps; getNestedValue then returns null for it, and every unprefixed courier-level
        // source resolves to an empty string.
        java.util.Map<String, Object> finalMergedResponse = null;

        // 3. 다단계 API 체이닝 순차 루프 실행
        for (ApiStep step : steps) {
            // Request Body 구성 및 주입된 변수 치환
            java.util.Map<String, Object> requestBody = buildRequestBody(step.getRequestSchema(), order, stepResults);
            // 요청 헤더 동적 변수 치환
            java.util.Map<String, String> headers = resolveHeaders(step.getHeaders(), stepResults);
            // Goes through injectVariables with no order, so only {Agent:...}, {step:...} and date
            // placeholders are resolved in the path.
            String url = resolveUrl(baseUrl, step.getPath(), stepResults);

            // OkHttp POST 통신 실행
            String responseJson = executeHttpPost(url, headers, requestBody);

            // JSON 응답 파싱 (gson으로 동적 Map으로 변환)
            java.util.Map<String, Object> responseMap = gson.fromJson(responseJson, new com.google.gson.reflect.TypeToken<java.util.Map<String, Object>>() {
            }.getType());

            // 각 단계 성공 여부 판별
            if (step.getResponseSchema() != null) {
                // When the success field is absent, successVal is null and the step passes without
                // any check. Only a present value that is judged unsuccessful stops the chain.
                String successPath = step.getResponseSchema().getSuccessPath();
                Object successVal = getNestedValue(responseMap, successPath);
                if (successVal != null) {
                    String valStr = successVal.toString();
                    boolean isSuccess;
                    // A successPath named exactly Authorization is judged by length alone. Any
                    // value longer than five characters after trimming passes, bypassing the
                    // truthy and falsy lists.
                    if ("Authorization".equals(successPath)) {
                        isSuccess = valStr != null && valStr.trim().length() > 5;
                    } else {
                        isSuccess = isSuccess(valStr);
                    }

                    if (!isSuccess) {
                        // The error message is read from messagePath in the same reply, with a
                        // fixed fallback text. The exception text is prefixed with the step id, so
                        // the caller can tell which step failed.
                        String msgPath = step.getResponseSchema().getMessagePath();
                        Object msgVal = getNestedValue(responseMap, msgPath);
                        String msg = msgVal != null ? msgVal.toString() : "API Error";
                        throw new Exception("[" + step.getId() + "] " + msg);
                    }
                }
            }

            // Step 내부 Response Data Mappings에 따라 추출한 값을 응답 맵에 추가
            if (step.getResponseSchema() != null && step.getResponseSchema().getDataMappings() != null) {
                // The extracted values are written back into the reply map under their target
                // names. This lets the loop after the chain and later {step:id.target}
                // placeholders find them by a flat key.
                for (MappingInfo mapping : step.getResponseSchema().getDataMappings()) {
                    Object val = getNestedValue(responseMap, mapping.getSource());
                    if (val != null) {
                        // 응답 JSON 맵에 지정된 타겟 변수명으로도 평탄화시켜 추가
                        responseMap.put(mapping.getTarget(), val);
                    }
                }
            }

            // The reply is stored only after it passes the success check, so a failing step leaves
            // no entry before the exception is thrown.
            stepResults.put(step.getId(), responseMap);
            finalMergedResponse = responseMap;
        }

        // 4. 응답으로부터 결과 변수(Variables) 매핑 추출
        WaybillResult result = new WaybillResult();
        // Success is set before any variable is read. Failures are reported only through the
        // exceptions thrown above, never through this flag.
        result.setSuccess(true);

        java.util.Map<String, String> variables = new HashMap<>();

        // 각 단계의 Response Data Mappings를 순회하며 송장번호 등의 파라미터를 먼저 추출
        for (ApiStep step : steps) {
            // This reads the flattened target keys added during the chain instead of walking the
            // source paths again.
            java.util.Map<String, Object> stepResult = stepResults.get(step.getId());
            if (stepResult != null && step.getResponseSchema() != null && step.getResponseSchema().getDataMappings() != null) {
                for (MappingInfo mapping : step.getResponseSchema().getDataMappings()) {
                    Object val = stepResult.get(mapping.getTarget());
                    if (val != null) {
                        String strVal = val.toString();
                        variables.put(mapping.getTarget(), strVal);
                        
                        // 송장번호 계열 키는 slipNo 로도 저장
                        String target = mapping.getTarget();
                        // Any of these five names, matched case-insensitively, is also copied to
                        // slipNo. A later match overwrites an earlier one, so the last mapping
                        // that is processed decides slipNo.
                        if (target.equalsIgnoreCase("wbl_num") || target.equalsIgnoreCase("wblNo") ||
                                target.equalsIgnoreCase("waybillNo") || target.equalsIgnoreCase("wbl_no") ||
                                target.equalsIgnoreCase("slipNo")) {
                            variables.put("slipNo", strVal);
                        }
                    }
                }
            }
        }

        // 택배사 설정의 최종 응답 매핑 목록 기반 결과값 보강 적재
        if (config.getResponseSchema() != null && config.getResponseSchema().getDataMappings() != null) {
            // Courier-level mappings run after the step-level ones, so they overwrite variables
            // that share the same target.
            for (MappingInfo mapping : config.getResponseSchema().getDataMappings()) {
                String sourcePath = mapping.getSource();
                // Source paths without a step: prefix are looked up only in the last step's reply.
                String value = resolveResponseSource(sourcePath, stepResults, finalMergedResponse);
                
                // A missing value is stored as an empty string rather than skipped. It still
                // replaces any value the step-level pass stored under that target, and it can
                // blank out slipNo.
                String strVal = value != null ? value : "";
                variables.put(mapping.getTarget(), strVal);
                
                // 송장번호 계열 키는 slipNo 로도 저장
                String target = mapping.getTarget();
                if (target.equalsIgnoreCase("wbl_num") || target.equalsIgnoreCase("wblNo") ||
                        target.equalsIgnoreCase("waybillNo") || target.equalsIgnoreCase("wbl_no") ||
                        target.equalsIgnoreCase("slipNo")) {
                    variables.put("slipNo", strVal);
                }
            }
        }

        // Every value in the map is a string, made with toString on the parsed JSON value.
        result.setVariables(variables);
        return result;
    }

    /**
     * 매핑 정보 리스트를 기반으로 API 요청 바디를 동적으로 생성합니다.
     */
    private java.util.Map<String, Object> buildRequestBody(
            RequestSchema schema,
            OrderData order,
            java.util.Map<String, java.util.Map<String, Object>> stepResults
    ) {
        // A LinkedHashMap keeps the body fields in mapping order, so the serialized JSON lists
        // them in that order.
        java.util.Map<String, Object> body = new LinkedHashMap<>();
        // With no schema or no mappings, the step posts an empty JSON object.
        if (schema == null || schema.getMappings() == null) return body;

        for (MappingInfo m : schema.getMappings()) {
            // Each mapping goes through three stages in order: resolve the raw string, convert it
            // with the format and value map, then place it at the target path, creating nested
            // objects as needed.
            String rawValue = resolveSource(m.getSource(), order, stepResults);
            Object finalValue = applyFormat(rawValue, m.getFormat(), m.getValueMap());
            setNestedValue(body, m.getTarget(), finalValue);
        }
        return body;
    }

    /**
     * 매핑 소스 문자열(동적 템플릿, step 경로 지원)에 따라 실제 주문 정보 또는 이전 스텝 데이터값을 반환합니다.
     */
    private String resolveSource(String source, OrderData order, java.util.Map<String, java.util.Map<String, Object>> stepResults) {
        // A null source becomes an empty string, which applyFormat then turns into 0 for int
        // fields or an empty string otherwise.
        if (source == null) return "";

        // 템플릿 문자열(중괄호 포함) 우선 처리
        if (source.contains("{") && source.contains("}")) {
            // Template detection comes first. A source such as {OrderId}-A is expanded as a
            // template, even when it also starts with step:.
            return injectVariables(source, order, stepResults);
        }

        // 이전 스텝 응답 값 참조 지원 (예: step:request_data.order.data[0].SlipNo)
        if (source.startsWith("step:")) {
            // The split is limited to two parts, so the field path keeps its own dots. For
            // example, step:auth.data.token gives the step id auth and the path data.token.
            String[] parts = source.substring(5).split("\\.", 2);
            String stepId = parts[0];
            String fieldPath = parts[1];
            java.util.Map<String, Object> stepResult = stepResults.get(stepId);
            // Referencing a step that has not run yet, or an unknown id, gives an empty string
            // rather than an error.
            if (stepResult == null) return "";
            Object val = getNestedValue(stepResult, fieldPath);
            return val != null ? val.toString() : "";
        }
        switch (source) {
            case "ReceiverName":
                return safe(order.getReceiverName());
            case "ReceiverPhone":
                return safe(order.getReceiverPhone());
            case "ReceiverMobile":
                return safe(order.getReceiverMobile());
            case "ReceiverAddress":
                return safe(order.getReceiverAddress());
            case "ReceiverAddressDetail":
                return safeAddrDetail(order.getReceiverAddressDetail());
            case "ReceiverPostCode":
                return safe(order.getReceiverPostCode());
            case "SenderName":
                return safe(order.getSenderName());
            case "SenderPhone":
                return safe(order.getSenderPhone());
            case "SenderMobile":
                return safe(order.getSenderMobile());
            case "SenderAddress":
                return safe(order.getSenderAddress());
            case "SenderAddressDetail":
                return safeAddrDetail(order.getSenderAddressDetail());
            case "SenderPostCode":
                return safe(order.getSenderPostCode());
            case "FullReceiverAddress":
                // Address and detail are joined with one space. A blank detail becomes a single
                // dot, so the result never ends in bare whitespace.
                return safe(order.getReceiverAddress()) + " " + safeAddrDetail(order.getReceiverAddressDetail());
            case "FullSenderAddress":
                return safe(order.getSenderAddress()) + " " + safeAddrDetail(order.getSenderAddressDetail());
            case "ItemName":
                return safe(order.getItemName());
            case "Quantity":
                // The quantity is rendered with String.valueOf, so it is never null here.
                return String.valueOf(order.getQuantity());
            case "FareType":
                return safe(order.getFareType());
            case "DeliveryMemo":
                return safe(order.getDeliveryMemo());
            case "OrderId":
                return safe(order.getOrderId());
            // Unknown names are returned unchanged, which lets a configuration send a fixed value
            // such as a code string. A misspelled field name is also sent as literal text.
            default:
                // 인식되지 않는 소스 항목은 리터럴 상수값으로 간주하여 반환
                return source;
        }
    }

    /**
     * Response Mappings의 JSON Path 경로(예: data.slipNo 또는 step:steps.order.data[0].SlipNo)에서 값을 안전하게 추출합니다.
     */
    private String resolveResponseSource(String source, java.util.Map<String, java.util.Map<String, Object>> stepResults, java.util.Map<String, Object> finalResponse) {
        // Template braces are not expanded here. Response sources are only plain paths or step:
        // paths.
        if (source == null) return "";

        // 이전 스텝 응답 값 참조 지원
        if (source.startsWith("step:")) {
            // This handles step:id.path the same way resolveSource does, but the lookup reads
            // stepResults as stored, including the flattened mapping targets.
            String[] parts = source.substring(5).split("\\.", 2);
            String stepId = parts[0];
            String fieldPath = parts[1];
            java.util.Map<String, Object> stepResult = stepResults.get(stepId);
            if (stepResult == null) return "";
            Object val = getNestedValue(stepResult, fieldPath);
            return val != null ? val.toString() : "";
        }

        // 최종 병합 응답 맵에서 조회
        Object val = getNestedValue(finalResponse, source);
        // The value's text comes from toString. Gson's lazily parsed numbers keep their original
        // digits, while nested objects and lists give their map or list text.
        return val != null ? val.toString() : "";
    }

    /**
     * 타입 변환 형식(int, phone, zip 등)에 따라 값을 변환하고, 키워드 매핑(valueMap)을 검사합니다.
     */
    private Object applyFormat(String value, String format, java.util.Map<String, String> valueMap) {
        // Mapping and formatting always work on a non-null string, so a missing source is treated
        // like an empty value.
        if (value == null) value = "";

        // 값 매핑 사전 적용 (예: 선불 -> 01)
        if (valueMap != null && valueMap.containsKey(value)) {
            // The lookup needs an exact, case-sensitive match on the raw string, and it runs
            // before formatting. For example, a map entry from a label to 01, combined with the
            // int format, yields the number 1.
            value = valueMap.get(value);
        }

        if ("int".equals(format)) {
            try {
                // Surrounding spaces are allowed. Any parse failure, such as an empty string or
                // 12a, yields 0 instead of an error.
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                return 0;
            }
        } else if ("phone".equals(format)) {
            // Removes every character that is not a digit, so 02-123-4567 becomes 021234567. The
            // result stays a string, so leading zeros are kept.
            return value.replaceAll("[^0-9]", "");
        } else if ("zip".equals(format)) {
            return value.replaceAll("[^0-9]", "");
        }

        // Unknown or null formats pass the mapped string through unchanged.
        return value;
    }

    /**
     * 점 표기법과 [인덱스] 표기를 이용하여 동적 맵의 중첩된 값을 가져옵니다.
     */
    @SuppressWarnings("unchecked")
    private Object getNestedValue(java.util.Map<String, Object> map, String path) {
        // Null or empty inputs return null. Callers treat that the same as a missing field.
        if (map == null || path == null || path.isEmpty()) return null;
        // The path is split at dots and around bracketed indexes. For example, data.slipNo gives
        // data and slipNo, and items[1] gives items and [1].
        String[] tokens = path.split("(?<=\\])|(?=\\[)|\\.");
        Object current = map;
        for (String token : tokens) {
            if (token.isEmpty()) continue;
            if (token.startsWith("[") && token.endsWith("]")) {
                // A bracket token is read as a list index. A name token is looked up only when the
                // current value is a map, so a type mismatch gives null instead of a class-cast
                // error.
                int idx = Integer.parseInt(token.substring(1, token.length() - 1));
                if (!(current instanceof List)) return null;
                List<?> list = (List<?>) current;
                // An index past the end of the list returns null rather than throwing.
                if (idx >= list.size()) return null;
                current = list.get(idx);
            } else {
                if (!(current instanceof java.util.Map)) return null;
                current = ((java.util.Map<String, Object>) current).get(token);
            }
            // Any null along the way ends the walk early, so a missing middle key gives null.
            if (current == null) return null;
        }
        return current;
    }

    /**
     * 점 표기법을 이용하여 동적 맵 내부에 중첩된 값을 설정합니다.
     */
    @SuppressWarnings("unchecked")
    private void setNestedValue(java.util.Map<String, Object> map, String path, Object value) {
        if (path == null || path.isEmpty()) return;
        // The same tokenizing is used as in getNestedValue, but every token, including a bracketed
        // one, is used as a map key as it stands.
        String[] tokens = path.split("(?<=\\])|(?=\\[)|\\.");
        java.util.Map<String, Object> currentMap = map;
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (token.isEmpty()) continue;
            // Only the last token receives the value, and an existing entry at that key is
            // replaced. For example, receiver.name yields a body of {"receiver":{"name":value}}.
            if (i == tokens.length - 1) {
                currentMap.put(token, value);
            } else {
                Object next = currentMap.get(token);
                if (next == null) {
                    // Missing middle levels are created as ordered maps, so sibling mappings such
                    // as receiver.name and receiver.phone end up in the same object.
                    next = new LinkedHashMap<String, Object>();
                    currentMap.put(token, next);
                } else if (!(next instanceof java.util.Map)) {
                    // If a middle key already holds a non-map value, the mapping is dropped
                    // without an error. Any levels created earlier in this call are left in place.
                    return;
                }
                currentMap = (java.util.Map<String, Object>) next;
            }
        }
    }

    /**
     * 택배사 설정 정보에 포함된 URL 및 첫 번째 API 단계 정보를 바탕으로 테스트 발행을 실행합니다.
     *
     * @param config 테스트할 택배사 연결 설정 정보
     * @throws Exception 응답 실패 또는 설정 오류 시 예외 발생
     */
    public void testConnection(CourierConfig config) throws Exception {
        // Every stage is logged, so a failing setup can be traced in logcat.
        android.util.Log.d("WaybillNumberService", "===== API 연결 테스트 시작 =====");
        
        if (config == null || config.getConnection() == null) {
            android.util.Log.e("WaybillNumberService", "에러: 택배사 설정 누락");
            throw new Exception("택배사 설정이 누락되었습니다.");
        }
        
        List<ApiStep> steps = config.getConnection().getSteps();
        if (steps == null || steps.isEmpty()) {
            android.util.Log.e("WaybillNumberService", "에러: 실행할 API 단계 없음");
            throw new Exception("실행할 API 단계가 없습니다.");
        }

        // Only the first step runs. Its request cannot use {step:...} values, because stepResults
        // stays empty for the whole test.
        ApiStep step = steps.get(0);
        android.util.Log.d("WaybillNumberService", "테스트 API Step ID: " + step.getId() + ", Path: " + step.getPath());

        // 테스트용 가상 주문 생성
        OrderData order = new OrderData();
        // The synthetic order has no sender name, phone, receiver name or item, and no agent
        // defaults are applied here. Mappings for those fields send empty strings, but {Agent:...}
        // templates still resolve.
        order.setReceiverPostCode("06159");
        order.setReceiverAddress("서울특별시 강남구 삼성동 159");
        order.setReceiverAddressDetail("코엑스");
        order.setSenderPostCode("000000");
        order.setSenderAddress("경기 예시시 예시동 100-1");
        order.setOrderId("TEST-" + System.currentTimeMillis());

        java.util.Map<String, java.util.Map<String, Object>> stepResults = new HashMap<>();

        java.util.Map<String, Object> requestBody = buildRequestBody(step.getRequestSchema(), order, stepResults);
        android.util.Log.d("WaybillNumberService", "요청 바디 JSON: " + gson.toJson(requestBody));

        java.util.Map<String, String> headers = resolveHeaders(step.getHeaders(), stepResults);
        // The masking works on a copy, so the real header values sent below are not changed. For
        // example, abcdefghij is logged as abcd***ij, while values of six characters or fewer are
        // logged in full.
        java.util.Map<String, String> logHeaders = new HashMap<>(headers);
        for (String key : logHeaders.keySet()) {
            String val = logHeaders.get(key);
            if (val != null && val.length() > 6) {
                logHeaders.put(key, val.substring(0, 4) + "***" + val.substring(val.length() - 2));
            }
        }
        android.util.Log.d("WaybillNumberService", "요청 헤더: " + logHeaders);

        String baseUrl = config.getConnection().getBaseUrl();
        String finalUrl = resolveUrl(baseUrl, step.getPath(), stepResults);
        android.util.Log.d("WaybillNumberService", "최종 요청 URL: " + finalUrl);

        // 테스트 전송 실행
        String responseJson;
        try {
            // The exception is logged and then rethrown, so the caller still gets the HTTP failure
            // message.
            responseJson = executeHttpPost(finalUrl, headers, requestBody);
            android.util.Log.d("WaybillNumberService", "응답 수신 JSON: " + responseJson);
        } catch (Exception e) {
            android.util.Log.e("WaybillNumberService", "HTTP 전송 에러 발생: " + e.getMessage(), e);
            throw e;
        }

        java.util.Map<String, Object> responseMap = gson.fromJson(responseJson, new com.google.gson.reflect.TypeToken<java.util.Map<String, Object>>() {}.getType());

        // Uses the same success rules as fetchWaybillNumber, including the Authorization length
        // check. However, data mappings are not applied, and nothing is returned on success.
        if (step.getResponseSchema() != null) {
            String successPath = step.getResponseSchema().getSuccessPath();
            Object successVal = getNestedValue(responseMap, successPath);
            android.util.Log.d("WaybillNumberService", "성공 여부 판단 필드 (" + successPath + ") 값: " + successVal);
            if (successVal != null) {
                String valStr = successVal.toString();
                boolean isSuccess;
                if ("Authorization".equals(successPath)) {
                    isSuccess = valStr != null && valStr.trim().length() > 5;
                } else {
                    isSuccess = isSuccess(valStr);
                }
                android.util.Log.d("WaybillNumberService", "성공 여부 매칭 결과: " + isSuccess);

                if (!isSuccess) {
                    String msgPath = step.getResponseSchema().getMessagePath();
                    Object msgVal = getNestedValue(responseMap, msgPath);
                    String msg = msgVal != null ? msgVal.toString() : "API Error";
                    android.util.Log.e("WaybillNumberService", "인증 또는 비즈니스 로직 에러: " + msg);
                    throw new Exception("[" + step.getId() + "] " + msg);
                }
            }
        }

        android.util.Log.d("WaybillNumberService", "===== API 연결 테스트 완료 (성공) =====");
    }

    /**
     * Resolves each header value with no order, so order placeholders such as {ReceiverName} stay
     * as literal text. A null header map becomes an empty one, so the caller can always iterate.
     */
    private java.util.Map<String, String> resolveHeaders(java.util.Map<String, String> headers, java.util.Map<String, java.util.Map<String, Object>> stepResults) {
        if (headers == null) return new HashMap<>();
        java.util.Map<String, String> resolved = new HashMap<>();
        for (java.util.Map.Entry<String, String> e : headers.entrySet()) {
            // Keys are copied as they are; only the values go through placeholder replacement.
            resolved.put(e.getKey(), injectVariables(e.getValue(), null, stepResults));
        }
        return resolved;
    }

    private String executeHttpPost(String url, java.util.Map<String, String> headers, java.util.Map<String, Object> body) throws Exception {
        String json = gson.toJson(body);
        // The body is always sent as UTF-8 JSON. An empty body map is serialized as an empty
        // object, not omitted.
        RequestBody requestBody = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        
        for (java.util.Map.Entry<String, String> h : headers.entrySet()) {
            // addHeader appends rather than replaces, so a header set elsewhere on the builder
            // would be sent twice.
            builder.addHeader(h.getKey(), h.getValue());
        }

        android.util.Log.d("WaybillNumberService", "OkHttp 전송 시작: " + url);
        // The call runs synchronously on the calling thread. The response is closed by the
        // try-with-resources block once the body has been read.
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            android.util.Log.d("WaybillNumberService", "OkHttp 응답 코드: " + response.code() + ", Message: " + response.message());
            // The body is read before the status check, so an HTTP error message includes the
            // server's reply text.
            String responseBodyStr = response.body() != null ? response.body().string() : "";
            android.util.Log.d("WaybillNumberService", "택배사 응답 수신 데이터: " + responseBodyStr);
            if (!response.isSuccessful()) {
                android.util.Log.e("WaybillNumberService", "HTTP 비정상 응답: " + response.code() + ", 내용: " + responseBodyStr);
                // Any non-2xx status becomes an exception, so the JSON parsing and success checks
                // only ever see successful responses.
                throw new Exception("HTTP " + response.code() + " : " + responseBodyStr);
            }
            return responseBodyStr;
        }
    }

    private String resolveUrl(String baseUrl, String path, java.util.Map<String, java.util.Map<String, Object>> stepResults) {
        // A step with no path posts to the base URL itself, or to an empty string when that is
        // also null.
        if (path == null) return baseUrl != null ? baseUrl : "";
        String resolvedPath = injectVariables(path, null, stepResults);
        // A path that resolves to an absolute http or https URL ignores the base URL entirely.
        if (resolvedPath.startsWith("http://") || resolvedPath.startsWith("https://")) {
            return resolvedPath;
        }
        if (baseUrl != null && !baseUrl.isEmpty()) {
            // Trailing and leading slashes are trimmed so exactly one slash joins the two parts.
            // For example, a base ending in /api/ plus /orders gives .../api/orders.
            String cleanBase = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
            String cleanPath = resolvedPath.startsWith("/") ? resolvedPath.substring(1) : resolvedPath;
            return cleanBase + "/" + cleanPath;
        }
        return resolvedPath;
    }

    /**
     * 상태 코드가 성공 의미인지 판단합니다.
     */
    private boolean isSuccess(String code) {
        // A blank or null code never counts as success.
        if (code == null || code.trim().isEmpty()) return false;
        String lower = code.trim().toLowerCase(Locale.US);
        if (FALSY_STRINGS.contains(lower)) return false;
        if (lower.contains("error") || lower.contains("fail")) return false;
        if (TRUTHY_STRINGS.contains(lower)) return true;
        // An unlisted code passes only if it is longer than five characters. For example, a
        // 32-character token passes, while E001 fails.
        return lower.length() > 5;
    }

    private String injectVariables(String text, OrderData order, java.util.Map<String, java.util.Map<String, Object>> stepResults) {
        // Null and empty text are returned as they are, so a null header value stays null.
        if (text == null || text.isEmpty()) return text;
        String result = text;

        // The placeholder groups run in a fixed order: agent, order, step, then date. Text
        // inserted by an earlier group is scanned by the later groups as well.
        if (result.contains("{Agent:")) {
            result = result.replace("{Agent:LogenSecretKey}", safe(agentSettings.getLogenSecretKey()))
                    .replace("{Agent:LogenUserId}", safe(agentSettings.getLogenUserId()))
                    .replace("{Agent:LogenCustCd}", safe(agentSettings.getLogenCustCd()))
                    .replace("{Agent:HanjinApiKey}", safe(agentSettings.getHanjinApiKey()))
                    .replace("{Agent:HanjinClientId}", safe(agentSettings.getHanjinClientId()))
                    .replace("{Agent:HanjinContractNo}", safe(agentSettings.getHanjinContractNo()))
                    .replace("{Agent:SenderName}", safe(agentSettings.getSenderName()))
                    .replace("{Agent:SenderPhone}", safe(agentSettings.getSenderPhone()))
                    .replace("{Agent:SenderMobile}", safe(agentSettings.getSenderMobile()))
                    .replace("{Agent:SenderAddress}", safe(agentSettings.getSenderAddress()))
                    .replace("{Agent:SenderAddressDetail}", safeAddrDetail(agentSettings.getSenderAddressDetail()))
                    .replace("{Agent:SenderPostCode}", safe(agentSettings.getSenderPostCode()));
        }

        // Order placeholders are skipped when no order is passed, as for headers and URLs.
        if (order != null) {
            String senderAddrDetail = safeAddrDetail(order.getSenderAddressDetail());
            String receiverAddrDetail = safeAddrDetail(order.getReceiverAddressDetail());
            result = result.replace("{ReceiverName}", safe(order.getReceiverName()))
                    .replace("{ReceiverPhone}", safe(order.getReceiverPhone()))
                    .replace("{ReceiverMobile}", safe(order.getReceiverMobile()))
                    .replace("{ReceiverAddress}", safe(order.getReceiverAddress()))
                    .replace("{ReceiverAddressDetail}", receiverAddrDetail)
                    .replace("{ReceiverPostCode}", safe(order.getReceiverPostCode()))
                    .replace("{SenderName}", safe(order.getSenderName()))
                    .replace("{SenderPhone}", safe(order.getSenderPhone()))
                    .replace("{SenderMobile}", safe(order.getSenderMobile()))
                    .replace("{SenderAddress}", safe(order.getSenderAddress()))
                    .replace("{SenderAddressDetail}", senderAddrDetail)
                    .replace("{SenderPostCode}", safe(order.getSenderPostCode()))
                    .replace("{FullReceiverAddress}", safe(order.getReceiverAddress()) + " " + receiverAddrDetail)
                    .replace("{FullSenderAddress}", safe(order.getSenderAddress()) + " " + senderAddrDetail)
                    .replace("{ItemName}", safe(order.getItemName()))
                    .replace("{Quantity}", String.valueOf(order.getQuantity()))
                    .replace("{FareType}", safe(order.getFareType()))
                    .replace("{DeliveryMemo}", safe(order.getDeliveryMemo()))
                    .replace("{OrderId}", safe(order.getOrderId()));
        }

        // 이전 스텝 변수 치환 지원 (예: {step:request_data.order.data[0].SlipNo})
        if (stepResults != null && result.contains("{step:")) {
            // Scans for each {step:...} placeholder up to the next closing brace. If no closing
            // brace is found, the scan stops and the rest of the text is left as it is.
            int start = result.indexOf("{step:");
            while (start != -1) {
                int end = result.indexOf("}", start);
                if (end == -1) break;
                String placeholder = result.substring(start, end + 1);
                // The six-character {step: prefix and the closing brace are removed. A placeholder
                // with no dot after the step id is left unreplaced, and the scan moves one
                // character forward.
                String[] parts = placeholder.substring(6, placeholder.length() - 1).split("\\.", 2);
                int next = start + 1;
                if (parts.length == 2) {
                    String stepId = parts[0];
                    String fieldPath = parts[1];
                    java.util.Map<String, Object> stepResult = stepResults.get(stepId);
                    String stepValStr = "";
                    if (stepResult != null) {
                        Object stepVal = getNestedValue(stepResult, fieldPath);
                        stepValStr = stepVal != null ? stepVal.toString() : "";
                    }
                    // replace changes every copy of this placeholder at once, so repeated
                    // references are resolved in one pass.
                    result = result.replace(placeholder, stepValStr);
                    next = start + stepValStr.length();
                }
                // The search goes on right after the replacement, which may be shorter or longer
                // than the placeholder, or even empty.
                start = result.indexOf("{step:", next);
            }
        }

        if (result.contains("{Today}") || result.contains("{Date}") || result.contains("{Date-Dash}") || result.contains("{Time}") || result.contains("{DateTime}")) {
            // All five date placeholders are formatted from one instant, so the date and time
            // values agree within a single text.
            long now = System.currentTimeMillis();
            java.util.Date nowDate = new java.util.Date(now);
            // Each formatter is created fresh on every call, so no SimpleDateFormat instance is
            // shared between calls. The formatters use the device's default time zone.
            result = result.replace("{Today}", new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(nowDate))
                    .replace("{Date}", new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(nowDate))
                    .replace("{Date-Dash}", new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(nowDate))
                    .replace("{Time}", new SimpleDateFormat("HH:mm:ss", Locale.KOREA).format(nowDate))
                    .replace("{DateTime}", new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(nowDate));
        }
        return result;
    }

    /**
     * Returns an empty string for null, because String.replace throws when its replacement is
     * null.
     */
    private String safe(String s) {
        return s != null ? s : "";
    }

    /**
     * 상세주소 값이 누락되거나 빈 문자열인 경우 기본 마침표(.) 문자를 반환합니다.
     */
    private String safeAddrDetail(String s) {
        // A whitespace-only detail also becomes the dot. Any other value is returned untrimmed.
        return (s == null || s.trim().isEmpty()) ? "." : s;
    }
}
