package com.xj.miremex.application;

import java.io.Serializable;

/**
 * The licence data signed by the licence issuer: the licensee, the edition flags, the end of
 * support and the hash of the hardware the licence is bound to. Read from a licence only.
 */
public class LData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String middleName;
    private String lastName;
    private String companyName;
    private String departmentName;
    private String orderId;
    private String additionalInformation;
    private long modification;
    private long supportEndDate;
    private byte[] hardwareInformationHash;

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    /**
     * The edition and feature flags of the licence.
     */
    public long getModification() {
        return modification;
    }

    /**
     * The end of support in milliseconds since 1970, or 0 when none is given.
     */
    public long getSupportEndDate() {
        return supportEndDate;
    }

    public byte[] getHardwareInformationHash() {
        return hardwareInformationHash;
    }
}
