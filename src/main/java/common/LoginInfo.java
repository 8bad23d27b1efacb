package common;

import entity.User;
import entity.Usergroup;

import javax.persistence.EntityManager;

/**
 * The logged-in user and the entity manager it was loaded with. Nobody is logged in until
 * MainMDI calls setUser after a successful login.
 */
public final class LoginInfo {

    private static User user;
    private static EntityManager entityManager;

    private LoginInfo() {
    }

    /**
     * Sets the user and entity manager together. Calling it with a null user makes getUser return
     * null and hasRights return false again.
     */
    public static void setUser(User user, EntityManager entityManager) {
        LoginInfo.user = user;
        LoginInfo.entityManager = entityManager;
    }

    /** The logged-in user, or null before login. */
    public static User getUser() {
        return user;
    }

    /**
     * True when a user is logged in and the user's access group lists the right as one of its
     * lines (for example "Company - View" or "Payment Entry - Approve").
     */
    public static boolean hasRights(String right) {
        if (user == null || right == null) {
            return false;
        }
        // A user with no access group has no rights.
        Usergroup group = user.getGroupCode();
        return group != null && group.hasRight(right);
    }
}
