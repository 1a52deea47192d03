// Stand-in for the document-scanning SDK's combined (front and back side) document recognizer: its settings,
// the work it does on the document the stand-in camera sees (class filter, recognition modes, unsupported back
// side, image flags) and its Result. The document file format is described in
// com.microblink.activity.DocumentScanActivity.
package com.microblink.entities.recognizers.blinkid.generic;

import android.os.Parcel;
import android.util.Base64;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Region;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.blinkid.generic.imageanalysis.ImageAnalysisResult;
import com.microblink.image.Image;
import com.microblink.results.date.DateResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BlinkIdCombinedRecognizer extends Recognizer<BlinkIdCombinedRecognizer.Result> {
    /** The text fields of a Result, as named in the document file and the signed payload. */
    static final String[] FIELDS = {"address", "additionalAddressInformation", "additionalNameInformation",
            "documentNumber", "documentAdditionalNumber", "employer", "firstName", "fullName", "issuingAuthority",
            "lastName", "localizedName", "maritalStatus", "nationality", "personalIdNumber", "placeOfBirth",
            "profession", "race", "religion", "residentialStatus", "sex"};

    private boolean returnFullDocumentImage;
    private boolean returnFaceImage;
    private boolean encodeFullDocumentImage;
    private boolean encodeFaceImage;
    private boolean skipUnsupportedBack;
    private RecognitionModeFilter recognitionModeFilter = new RecognitionModeFilter(true, true, true, true, true, true);
    private ClassFilter classFilter;

    public BlinkIdCombinedRecognizer() {
        super(new Result());
    }

    public boolean getReturnFullDocumentImage() {
        return returnFullDocumentImage;
    }

    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        this.returnFullDocumentImage = returnFullDocumentImage;
    }

    public boolean getReturnFaceImage() {
        return returnFaceImage;
    }

    public void setReturnFaceImage(boolean returnFaceImage) {
        this.returnFaceImage = returnFaceImage;
    }

    public boolean getEncodeFullDocumentImage() {
        return encodeFullDocumentImage;
    }

    public void setEncodeFullDocumentImage(boolean encodeFullDocumentImage) {
        this.encodeFullDocumentImage = encodeFullDocumentImage;
    }

    public boolean getEncodeFaceImage() {
        return encodeFaceImage;
    }

    public void setEncodeFaceImage(boolean encodeFaceImage) {
        this.encodeFaceImage = encodeFaceImage;
    }

    public boolean getSkipUnsupportedBack() {
        return skipUnsupportedBack;
    }

    public void setSkipUnsupportedBack(boolean skipUnsupportedBack) {
        this.skipUnsupportedBack = skipUnsupportedBack;
    }

    public RecognitionModeFilter getRecognitionModeFilter() {
        return recognitionModeFilter;
    }

    public void setRecognitionModeFilter(RecognitionModeFilter recognitionModeFilter) {
        this.recognitionModeFilter = recognitionModeFilter;
    }

    /** Null: every document class is accepted. */
    public ClassFilter getClassFilter() {
        return classFilter;
    }

    public void setClassFilter(ClassFilter classFilter) {
        this.classFilter = classFilter;
    }

    @Override
    public Outcome recognize(File documentFile) throws IOException, JSONException {
        JSONObject document = new JSONObject(new String(readFile(documentFile), StandardCharsets.UTF_8));
        File folder = documentFile.getAbsoluteFile().getParentFile();
        JSONObject classJson = object(document, "classInfo");
        ClassInfo classInfo = new ClassInfo(Country.valueOf(classJson.optString("country", "NONE")),
                Region.valueOf(classJson.optString("region", "NONE")), Type.valueOf(classJson.optString("type", "NONE")));
        boolean backSideSupported = document.optBoolean("backSideSupported", true);
        if (classFilter != null && !classFilter.classFilter(classInfo)) {
            return Outcome.UNSUPPORTED_DOCUMENT;
        }
        if (!recognitionModeFilter.isEnabled(document.optInt("recognitionMode", 1))
                || (!backSideSupported && !skipUnsupportedBack)) {
            return Outcome.RECOGNITION_TIMEOUT;
        }

        Result result = new Result();
        result.classInfo = classInfo;
        JSONObject fields = object(document, "fields");
        for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!result.fields.containsKey(name)) {
                throw new JSONException("Unknown field: " + name);
            }
            result.fields.put(name, fields.getString(name));
        }
        JSONObject dates = object(document, "dates");
        result.dateOfBirth = DateResult.parse(dates.optString("dateOfBirth", null));
        result.dateOfIssue = DateResult.parse(dates.optString("dateOfIssue", null));
        result.dateOfExpiry = DateResult.parse(dates.optString("dateOfExpiry", null));
        result.dateOfExpiryPermanent = document.optBoolean("dateOfExpiryPermanent", false);

        JSONObject images = object(document, "images");
        byte[] face = image(images, "face", folder);
        byte[] front = image(images, "front", folder);
        // with an unsupported back side, only the front side was scanned
        byte[] back = backSideSupported ? image(images, "back", folder) : null;
        result.faceImage = returnFaceImage && face != null ? new Image(face) : null;
        result.fullDocumentFrontImage = returnFullDocumentImage && front != null ? new Image(front) : null;
        result.fullDocumentBackImage = returnFullDocumentImage && back != null ? new Image(back) : null;
        result.encodedFaceImage = encodeFaceImage ? base64(face) : null;
        result.encodedFullDocumentFrontImage = encodeFullDocumentImage ? base64(front) : null;
        result.encodedFullDocumentBackImage = encodeFullDocumentImage ? base64(back) : null;
        setResult(result);
        return Outcome.RECOGNIZED;
    }

    private static JSONObject object(JSONObject json, String name) throws JSONException {
        return json.has(name) ? json.getJSONObject(name) : new JSONObject();
    }

    private static byte[] image(JSONObject images, String name, File folder) throws IOException, JSONException {
        if (!images.has(name)) {
            return null;
        }
        File file = new File(images.getString(name));
        return readFile(file.isAbsolute() ? file : new File(folder, file.getPath()));
    }

    private static String base64(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * {"classInfo":{"country","region","type"} or null,"fields":{name:text, non-empty ones},"dates":{name:"YYYY-MM-DD"
     * (or partial), parsed ones},"dateOfExpiryPermanent":bool[,"images":{"face","fullDocumentFront",
     * "fullDocumentBack": Base64 of the image file, when encoded}]}
     */
    @Override
    protected String payload() throws JSONException {
        Result result = getResult();
        JSONObject json = new JSONObject();
        ClassInfo classInfo = result.classInfo;
        json.put("classInfo", classInfo == null ? JSONObject.NULL : new JSONObject()
                .put("country", classInfo.getCountry().name())
                .put("region", classInfo.getRegion().name())
                .put("type", classInfo.getType().name()));
        JSONObject fields = new JSONObject();
        for (Map.Entry<String, String> field : result.fields.entrySet()) {
            if (!field.getValue().isEmpty()) {
                fields.put(field.getKey(), field.getValue());
            }
        }
        json.put("fields", fields);
        JSONObject dates = new JSONObject();
        putDate(dates, "dateOfBirth", result.dateOfBirth);
        putDate(dates, "dateOfIssue", result.dateOfIssue);
        putDate(dates, "dateOfExpiry", result.dateOfExpiry);
        json.put("dates", dates);
        json.put("dateOfExpiryPermanent", result.dateOfExpiryPermanent);
        JSONObject images = new JSONObject()
                .putOpt("face", result.encodedFaceImage)
                .putOpt("fullDocumentFront", result.encodedFullDocumentFrontImage)
                .putOpt("fullDocumentBack", result.encodedFullDocumentBackImage);
        if (images.length() > 0) {
            json.put("images", images);
        }
        return json.toString();
    }

    private static void putDate(JSONObject dates, String name, DateResult date) throws JSONException {
        if (date.getDate() != null) {
            dates.put(name, date.getOriginalDateString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] {returnFullDocumentImage, returnFaceImage, encodeFullDocumentImage,
                encodeFaceImage, skipUnsupportedBack});
        dest.writeBooleanArray(recognitionModeFilter.flags());
        dest.writeParcelable(classFilter, flags);
        getResult().writeTo(dest, flags);
    }

    public static final Creator<BlinkIdCombinedRecognizer> CREATOR = new Creator<BlinkIdCombinedRecognizer>() {
        @Override
        public BlinkIdCombinedRecognizer createFromParcel(Parcel source) {
            BlinkIdCombinedRecognizer recognizer = new BlinkIdCombinedRecognizer();
            boolean[] settings = source.createBooleanArray();
            recognizer.returnFullDocumentImage = settings[0];
            recognizer.returnFaceImage = settings[1];
            recognizer.encodeFullDocumentImage = settings[2];
            recognizer.encodeFaceImage = settings[3];
            recognizer.skipUnsupportedBack = settings[4];
            recognizer.recognitionModeFilter = new RecognitionModeFilter(source.createBooleanArray());
            recognizer.classFilter = source.readParcelable(BlinkIdCombinedRecognizer.class.getClassLoader());
            recognizer.setResult(Result.readFrom(source));
            return recognizer;
        }

        @Override
        public BlinkIdCombinedRecognizer[] newArray(int size) {
            return new BlinkIdCombinedRecognizer[size];
        }
    };

    /** What the recognizer read: empty texts, no dates, images or class until a document is recognized. */
    public static final class Result {
        private final Map<String, String> fields = new LinkedHashMap<>();
        private DateResult dateOfBirth = DateResult.parse(null);
        private DateResult dateOfIssue = DateResult.parse(null);
        private DateResult dateOfExpiry = DateResult.parse(null);
        private boolean dateOfExpiryPermanent;
        private Image faceImage;
        private Image fullDocumentFrontImage;
        private Image fullDocumentBackImage;
        private String encodedFaceImage;
        private String encodedFullDocumentFrontImage;
        private String encodedFullDocumentBackImage;
        private ClassInfo classInfo;
        /**
         * Nothing in this recognizer fills either analysis result, so both keep their freshly
         * constructed state, whereas the SDK reports its analysis of each scanned side's image.
         */
        private final ImageAnalysisResult frontImageAnalysisResult = new ImageAnalysisResult();
        private final ImageAnalysisResult backImageAnalysisResult = new ImageAnalysisResult();

        Result() {
            for (String name : FIELDS) {
                fields.put(name, "");
            }
        }

        void writeTo(Parcel dest, int flags) {
            for (String name : FIELDS) {
                dest.writeString(fields.get(name));
            }
            dest.writeStringArray(new String[] {dateOfBirth.getOriginalDateString(),
                    dateOfIssue.getOriginalDateString(), dateOfExpiry.getOriginalDateString(),
                    encodedFaceImage, encodedFullDocumentFrontImage, encodedFullDocumentBackImage,
                    classInfo == null ? null : classInfo.getCountry().name(),
                    classInfo == null ? null : classInfo.getRegion().name(),
                    classInfo == null ? null : classInfo.getType().name()});
            dest.writeInt(dateOfExpiryPermanent ? 1 : 0);
            dest.writeParcelableArray(new Image[] {faceImage, fullDocumentFrontImage, fullDocumentBackImage}, flags);
        }

        static Result readFrom(Parcel source) {
            Result result = new Result();
            for (String name : FIELDS) {
                result.fields.put(name, source.readString());
            }
            String[] s = source.createStringArray();
            result.dateOfBirth = DateResult.parse(s[0]);
            result.dateOfIssue = DateResult.parse(s[1]);
            result.dateOfExpiry = DateResult.parse(s[2]);
            result.encodedFaceImage = s[3];
            result.encodedFullDocumentFrontImage = s[4];
            result.encodedFullDocumentBackImage = s[5];
            result.classInfo = s[6] == null ? null
                    : new ClassInfo(Country.valueOf(s[6]), Region.valueOf(s[7]), Type.valueOf(s[8]));
            result.dateOfExpiryPermanent = source.readInt() != 0;
            Image[] images = Arrays.copyOf(source.readParcelableArray(Image.class.getClassLoader()), 3, Image[].class);
            result.faceImage = images[0];
            result.fullDocumentFrontImage = images[1];
            result.fullDocumentBackImage = images[2];
            return result;
        }

        public String getAddress() {
            return fields.get("address");
        }

        public String getAdditionalAddressInformation() {
            return fields.get("additionalAddressInformation");
        }

        public String getAdditionalNameInformation() {
            return fields.get("additionalNameInformation");
        }

        public String getDocumentNumber() {
            return fields.get("documentNumber");
        }

        public String getDocumentAdditionalNumber() {
            return fields.get("documentAdditionalNumber");
        }

        public String getEmployer() {
            return fields.get("employer");
        }

        public String getFirstName() {
            return fields.get("firstName");
        }

        public String getFullName() {
            return fields.get("fullName");
        }

        public String getIssuingAuthority() {
            return fields.get("issuingAuthority");
        }

        public String getLastName() {
            return fields.get("lastName");
        }

        public String getLocalizedName() {
            return fields.get("localizedName");
        }

        public String getMaritalStatus() {
            return fields.get("maritalStatus");
        }

        public String getNationality() {
            return fields.get("nationality");
        }

        public String getPersonalIdNumber() {
            return fields.get("personalIdNumber");
        }

        public String getPlaceOfBirth() {
            return fields.get("placeOfBirth");
        }

        public String getProfession() {
            return fields.get("profession");
        }

        public String getRace() {
            return fields.get("race");
        }

        public String getReligion() {
            return fields.get("religion");
        }

        public String getResidentialStatus() {
            return fields.get("residentialStatus");
        }

        public String getSex() {
            return fields.get("sex");
        }

        public DateResult getDateOfBirth() {
            return dateOfBirth;
        }

        public DateResult getDateOfIssue() {
            return dateOfIssue;
        }

        public DateResult getDateOfExpiry() {
            return dateOfExpiry;
        }

        public boolean isDateOfExpiryPermanent() {
            return dateOfExpiryPermanent;
        }

        public Image getFaceImage() {
            return faceImage;
        }

        public Image getFullDocumentFrontImage() {
            return fullDocumentFrontImage;
        }

        public Image getFullDocumentBackImage() {
            return fullDocumentBackImage;
        }

        public ImageAnalysisResult getFrontImageAnalysisResult() {
            return frontImageAnalysisResult;
        }

        public ImageAnalysisResult getBackImageAnalysisResult() {
            return backImageAnalysisResult;
        }

        public ClassInfo getClassInfo() {
            return classInfo;
        }
    }
}
