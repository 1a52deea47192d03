// Stand-in for the face-scan SDK's session result: what one session captured (status, face scan,
// audit-trail images, session id), handed to the FaceTecFaceScanProcessor.
package com.facetec.sdk;

public class FaceTecSessionResult {
    private final FaceTecSessionStatus status;
    private final String faceScanBase64;
    private final String[] auditTrailCompressedBase64;
    private final String[] lowQualityAuditTrailCompressedBase64;
    private final String sessionId;

    public FaceTecSessionResult(FaceTecSessionStatus status, String faceScanBase64,
                                String[] auditTrailCompressedBase64,
                                String[] lowQualityAuditTrailCompressedBase64, String sessionId) {
        this.status = status;
        this.faceScanBase64 = faceScanBase64;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
        this.sessionId = sessionId;
    }

    public FaceTecSessionStatus getStatus() {
        return status;
    }

    public String getFaceScanBase64() {
        return faceScanBase64;
    }

    public String[] getAuditTrailCompressedBase64() {
        return auditTrailCompressedBase64;
    }

    public String[] getLowQualityAuditTrailCompressedBase64() {
        return lowQualityAuditTrailCompressedBase64;
    }

    public String getSessionId() {
        return sessionId;
    }
}
