package com.xj.miremex.application;

import java.io.Serializable;

/**
 * The registration request that the licence wizard sends: who registers, the edition and feature
 * flags asked for, the system and build, when the request was made and the hash of the hardware
 * the licence is to be bound to.
 */
public class RData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String firstName;
    private String middleName;
    private String lastName;
    private String companyName;
    private String departmentName;
    private String email;
    private long modification;
    private String os;
    private String buildId;
    private long requestDate;
    private byte[] hardwareInformationHash;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The edition and feature flags asked for.
     */
    public void setModification(long modification) {
        this.modification = modification;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    /**
     * The time of the request in milliseconds since 1970.
     */
    public void setRequestDate(long requestDate) {
        this.requestDate = requestDate;
    }

    public void setHardwareInformationHash(byte[] hardwareInformationHash) {
        this.hardwareInformationHash = hardwareInformationHash;
    }
}
