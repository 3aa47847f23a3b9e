/*
 * Holds process-wide mutable state in public static fields that other classes read and write
 * directly or through the few getters: the database, the foreground activity and fragment, the
 * current user, executors, managers and service proxies. Every field except db, activity and
 * curentFragment is built when the class is first loaded, so the remote clients are created at
 * that moment. Nothing here synchronizes access, so the fields are plain shared variables.
 */
package com.alletro.lib.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.alletro.lib.data.AppDatabase;
import com.alletro.lib.data.AppExecutors;
import com.alletro.lib.data.AppExecutorsKt;
import com.alletro.lib.data.DiskIOThreadExecutor;
import com.alletro.lib.data.entities.User;
import com.alletro.lib.data.remote.ApiService;
import com.alletro.lib.data.remote.document.DocumentManager;
import com.alletro.lib.data.remote.dossier.ApiAxeService;
import com.alletro.lib.data.remote.dossier.ApiAxeValeurService;
import com.alletro.lib.data.remote.dossier.ApiDossierService;
import com.alletro.lib.data.remote.dossier.DossierManager;
import com.alletro.lib.data.remote.user.ApiUserService;
import com.alletro.lib.data.remote.user.UserManager;
import com.alletro.lib.di.base.views.BaseFragment;

import java.util.concurrent.Executors;

/**
 * Etat partage de l'application : base locale, activite et fragment au premier plan,
 * utilisateur connecte, executeurs, managers et services Retrofit.
 */
public class GlobalInstances {

    // Base locale, mise en place par BaseActivity
    public static AppDatabase db = null;

    // Activite au premier plan
    public static AppCompatActivity activity = null;

    /**
     * Starts as an empty User rather than null, so getUser gives a non-null value unless some
     * caller assigns null.
     */
    public static User user = new User();

    /**
     * The fixed pool's size comes from THREAD_COUNT, and its threads are non-daemon threads that
     * stay alive for the life of the process.
     */
    public static AppExecutors appExecutors = new AppExecutors(new DiskIOThreadExecutor(),
            Executors.newFixedThreadPool(AppExecutorsKt.THREAD_COUNT), new AppExecutors.MainThreadExecutor());

    public static UserManager userManager = new UserManager();

    public static DossierManager dossierManager = new DossierManager();

    public static DocumentManager documentManager = new DocumentManager();

    /**
     * The user service is built from the getClientAuthV2 client, while the dossier, axe and
     * axe-valeur services all share the getClient client.
     */
    public static ApiUserService mApiuser = ApiService.RemoteService.getClientAuthV2().create(ApiUserService.class);

    public static ApiDossierService mApiDossier = ApiService.RemoteService.getClient().create(ApiDossierService.class);

    public static ApiAxeService mApiAxe = ApiService.RemoteService.getClient().create(ApiAxeService.class);

    public static ApiAxeValeurService mApiAxeValeur = ApiService.RemoteService.getClient().create(ApiAxeValeurService.class);

    public static boolean IS_LOGOUT_CALLED = false;

    // Fragment au premier plan (ListBrouillonsFragment s'en sert comme LoadDocumentsCallback)
    public static BaseFragment curentFragment = null;

    public static AppCompatActivity getActivity() {
        return activity;
    }

    public static User getUser() {
        return user;
    }

    public static AppExecutors getAppExecutors() {
        return appExecutors;
    }

    public static DossierManager getDossierManager() {
        return dossierManager;
    }

    public static void setCurentFragment(BaseFragment fragment) {
        curentFragment = fragment;
    }
}
