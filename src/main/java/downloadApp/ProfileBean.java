package downloadApp;

import java.util.Date;

/**
 * A user profile of name, premium flag and expire date, fixed at construction and read only
 * through getters; the date may be null.
 */
public class ProfileBean {

    private String username;
    private boolean isPremium;
    private Date expireDate;

    public ProfileBean(String username, boolean isPremium, Date expireDate) {
        this.username = username;
        this.isPremium = isPremium;
        this.expireDate = expireDate;
    }

    public String getUsername() {
        return username;
    }

    public boolean isIsPremium() {
        return isPremium;
    }

    public Date getExpireDate() {
        return expireDate;
    }

}
