/*
 * Keeps one process-wide holder of the login status and the current Client, created lazily by
 * getInstance, which restores both from PreferencesStore and loads the Client through a Hibernate
 * query. saveCurrent writes the status and id back, and does nothing until getInstance has run.
 * When no client can be resolved, getAdmin finds or creates the Client with surname admin and that
 * becomes the current user.
 */
package dorsato.utilities;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

import dorsato.entities.Client;

import unnamed.PreferencesStore;
import unnamed.ReportHelper;
import unnamed.UserLevel;

/**
 * Синглтон для хранения логин-пароля текущего пользователя
 */
public class CurrentClient implements Serializable {

    public static final Integer LOGIN_PASS = 201;
    public static final Integer LOGIN_WITHOUT_PASS = 205;
    public static final Integer LOGIN_AUTO = 209;
    /**
     * Holds one of the three status constants above; until restored or set, the status is login
     * without password.
     */
    private Integer loginStatus = LOGIN_WITHOUT_PASS;
    private Integer clientId = null;
    /**
     * Cached entity for clientId; null means not resolved yet, and getClient then falls back to
     * the admin.
     */
    private Client user = null;
    private static CurrentClient instance = null;
    private static final String LOGIN_STATUS = "LOGIN_STATUS";
    private static final String CLIENT_ID = "CLIENT_ID";
    private static final String NODE = "client";

    private CurrentClient() {
    }

    public void setLoginStatus(Integer loginStatus) {
        this.loginStatus = loginStatus;
    }

    public Integer getLoginStatus() {
        return loginStatus;
    }

    /**
     * The first call reads stored preferences keyed by this class name; later calls return the
     * same object unchanged.
     */
    public static CurrentClient getInstance() {
        if (instance == null) {
            instance = new CurrentClient();
            instance.setLoginStatus(PreferencesStore.getInt(CurrentClient.class.getName(), LOGIN_STATUS, LOGIN_WITHOUT_PASS));
            instance.clientId = PreferencesStore.getInt(CurrentClient.class.getName(), CLIENT_ID, 0);
            // The admin fallback is taken only when the restored id is null. Any non-null id,
            // including the default 0, is looked up by clientId as setClient does.
            if (instance.clientId != null) {
                Client saved = new Client();
                saved.setClientId(instance.clientId);
                instance.setClient(saved);
            } else {
                instance.user = instance.getAdmin();
            }
        }
        return instance;
    }

    /**
     * Writes under the same keys getInstance reads, so the next start restores this status and
     * client id.
     */
    public static void saveCurrent() {
        if (instance != null) {
            PreferencesStore.setInt(CurrentClient.class.getName(), LOGIN_STATUS, instance.loginStatus);
            PreferencesStore.setInt(CurrentClient.class.getName(), CLIENT_ID, instance.clientId);
        }
    }

    /**
     * Создает если надо суперпользователя с указанными параметрами и записывает
     * в БД, затем возвращает его
     */
    private Client getAdmin() {
        // Uses the calling thread's shared session from HibernateUtil; only the transaction is
        // committed here and the session stays open.
        Session session = HibernateUtil.openSession();
        Transaction tx = session.beginTransaction();
        List result = session.createQuery("select client from Client as client where client.surname = 'admin'").list();
        tx.commit();
        Client admin = null;
        // With several admin rows, the first one in query order is used.
        if ((result != null) && (!result.isEmpty())) {
            admin = (Client) result.get(0);
        }

        if (admin == null) {
            admin = new Client();
            admin.setSurname("admin");
            admin.setClientId(0);
            admin.setLevel(UserLevel.ADMIN_LEVEL);
            admin.setPassword("admin");
            ReportHelper.saveEntity(admin);
        }
        return admin;
    }

    public boolean isAdmin() {
        // Goes through getClient, so with no current user this loads or creates the admin and
        // returns true.
        return getClient().getSurname().equals("admin");
    }

    public Client getClient() {
        if (user != null) {
            return user;
        }
        user = getAdmin();
        return user;
    }

    /**
     * Only clientId is updated; the cached user keeps whatever object getClient last returned.
     */
    public void changePass(Client u, String pass) {
        u.setPassword(pass);
        ReportHelper.saveEntity(u);
        clientId = u.getClientId();
    }

    /**
     * Reads and writes the singleton's fields, which are this object's own when called on the
     * instance from getInstance. Example: a Client with id 7 is reloaded by id 7; if no row has
     * that id, uniqueResult yields null, user becomes null and the next getClient returns the
     * admin.
     */
    public void setClient(Client u) {
        clientId = u.getClientId();
        if (instance.clientId != null) {
            Session session = HibernateUtil.openSession();
            Transaction tx = session.beginTransaction();
            Client user = (Client) session.createQuery("select client from Client as client where client.clientId = ?").setInteger(0, instance.clientId).uniqueResult();
            tx.commit();
            instance.user = user;
        } else {
            instance.user = getAdmin();
        }
    }

    public static void main(String[] args) {
    }
}
