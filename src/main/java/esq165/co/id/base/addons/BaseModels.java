/*
 * Builds the set of sync-backed data models the premium add-on works with, so one call can hand
 * another part of the program every model at once. Each model is constructed from the same Android
 * context and user, which it receives through its ESQModel constructor.
 */
package esq165.co.id.base.addons;

import android.content.Context;

import esq165.co.id.base.addons.esqpremium.model.ESQBankInstuctionModel;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQDowloadModel;
import esq165.co.id.base.addons.esqpremium.model.ESQInspirationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQLatestTrainingModel;
import esq165.co.id.base.addons.esqpremium.model.ESQMyTrainingModel;
import esq165.co.id.base.addons.esqpremium.model.ESQNewPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationStatusModel;
import esq165.co.id.base.addons.esqpremium.model.ESQOrderHistoryModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPartnerModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPlayedVideoModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPremiumModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPromoModel;
import esq165.co.id.base.addons.esqpremium.model.ESQReferralModel;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.base.addons.esqpremium.model.ESQVideoResolutionModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;

import java.util.ArrayList;
import java.util.List;

public class BaseModels {
    public static final String TAG = BaseModels.class.getSimpleName();

    /**
     * Creates nineteen new model objects on every call and returns them in a new ArrayList, in the
     * order they are added below. Nothing is cached, so two calls give two separate lists of
     * distinct instances. Reordering or removing an add changes the list that any caller walks.
     */
    public static List<ESQModel> baseModels(Context context, ESQUser user) {
        List<ESQModel> models = new ArrayList<>();

        // Every model gets the context and user arguments unchanged, and a null user is passed
        // along as is.
        models.add(new ESQPremiumModel(context,user));
        models.add(new ESQInspirationModel(context,user));
        models.add(new ESQLatestTrainingModel(context,user));
        models.add(new ESQMyTrainingModel(context,user));
        models.add(new ESQPartnerModel(context,user));
        models.add(new ESQPromoModel(context,user));
        models.add(new ESQNotificationModel(context,user));
        models.add(new ESQNotificationStatusModel(context,user));
        models.add(new ESQCourseModel(context,user));
        models.add(new ESQCourseVideo(context,user));
        models.add(new ESQVideoResolutionModel(context,user));
        models.add(new ESQPlayedVideoModel(context,user));
        models.add(new ESQPackageModel(context,user));
        models.add(new ESQNewPackageModel(context,user));
        models.add(new ESQDowloadModel(context,user));
        models.add(new ESQShoppingChartModel(context,user));
        models.add(new ESQOrderHistoryModel(context,user));
        models.add(new ESQBankInstuctionModel(context,user));
        models.add(new ESQReferralModel(context,user));


        // The returned ArrayList is mutable, so a caller can add or drop models without touching
        // this class.
        return models;
    }
}
