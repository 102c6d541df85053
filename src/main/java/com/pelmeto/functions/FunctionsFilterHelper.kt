/*
 * Builds one FunctionsFilter per category of home function (CCTV, actuators, building, porter,
 * home nicknames) plus a merged view, and routes string filter codes to them. Each filter's
 * runQuery subscribes to DatabaseHelper or Realm sources for the current GID and
 * RegisterSipResult, turns each row into a HomeFuncDTO and appends it to the list it is given. The
 * anonymous filters read mGid and registerSipResult from this object at query time, so
 * reInitializeList swaps the result and rebuilds the filters, and refilter then reruns the last
 * code. requestFilter records each code and tells the filter whether the selection crosses the
 * "NONE" boundary.
 */
package com.pelmeto.functions

import android.util.Log
import com.pelmeto.home.HomeFuncDTO
import com.pelmeto.persist.Persistence
import com.pelmeto.rx.NicknameItem
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.sql.DatabaseHelper
import com.pelmeto.util.logdebug
import rx.Observable

/**
 * Owns the adapter-bound filters; callers drive it only through requestFilter, refilter and
 * reInitializeList.
 */
class FunctionsFilterHelper(private val mAdapter: FunctionsAdapter, private var registerSipResult: RegisterSipResult) {

    private val TAG = FunctionsFilterHelper::class.java.simpleName

    private val mDatabase: DatabaseHelper = DatabaseHelper()
    /**
     * Last code passed to requestFilter. It is null until the first request and is kept across
     * reInitializeList, so refilter reapplies the same category to the new data.
     */
    private var mLastFilter: String? = null
    private var mTvccFilter: FunctionsFilter? = null
    private var mActuatorsFilter: FunctionsFilter? = null
    private var mBuildingFilter: FunctionsFilter? = null
    private var mHomeFilter: FunctionsFilter? = null
    private var mAllFilter: FunctionsFilter? = null
    private var mPortFilter: FunctionsFilter? = null
    /**
     * Numeric form of registerSipResult.gid, used by the actuator, building and porter queries;
     * the TVCC query takes the whole result instead.
     */
    private var mGid = 0

    init {
        mGid = registerSipResult.gid.toInt()
        initFilters()
    }

    /**
     * Initialize the filters. All filters requires GID to be filled.
     */
    private fun initFilters() {
        // Re-read here so that reInitializeList picks up the new gid before the filters are
        // rebuilt.
        mGid = registerSipResult.gid.toInt()
        initAllFilter()
        initBuildingFilter()
        initActautorsFilter()
        initTVCCFilter()
        initHomeFilter()
        initPortFilter()
    }

    private fun initAllFilter() {
        logdebug(TAG, "initAllFilter with GID = $mGid")
        // For 2FV2 the merged filter is built without porter and nickname sources.
        if(registerSipResult.is2FiliVersione2()){
            redefineFiltersFor2FV2()
        }else {
            mAllFilter = object : FunctionsFilter(mAdapter) {
                override fun runQuery(r: MutableList<HomeFuncDTO>) {
                    // Merges five sources; distinct keeps only the first of any HomeFuncDTO values
                    // that are equal, so an entry produced by two sources is added once.
                    Observable.merge(
                            mDatabase.rxGetTVCCListForGid(registerSipResult).flatMap { Observable.from(it) }.map { HomeFuncDTO.create(it) },
                            mDatabase.rxGetActuatorListForGid(mGid).flatMap { Observable.from(it) }.map { HomeFuncDTO.create(it) },
                            mDatabase.rxGetBuildingListForGid(mGid).flatMap { Observable.from(it) }.map { HomeFuncDTO.create(it) },
                            mDatabase.rxGetPorterListForGid(mGid).flatMap { Observable.from(it) }.map { HomeFuncDTO.create(it) },
                            getNicknamesObservable().map { HomeFuncDTO.create(it) }
                    )
                            .distinct()
                            .doOnNext {
                                r.add(it)
                            }
                            .doOnError { Log.w("Functions", "Error while performing query: ${it.message}") }
                            .subscribe()

                }
            }
        }
    }

    private fun getNicknamesObservable(): Observable<NicknameItem> {
        val observable: Observable<NicknameItem> =
                if (registerSipResult.is2Fili()) {
                    Observable.just(NicknameItem.getMyHomeNicknameItem())
                            .mergeWith(Observable.from(getStoredNicknames()))
                            .distinct { x: NicknameItem -> x.ext }
                } else {
                    // Otherwise the stored nicknames come first and the home item is appended with
                    // no deduplication, so a duplicate ext is kept.
                    Observable.from(getStoredNicknames())
                            .mergeWith(Observable.just(NicknameItem.getMyHomeNicknameItem()))
                }
        return observable

    }

    private fun getStoredNicknames(): List<NicknameItem> {
        val realm = Persistence.getRealm()
        try {
            // Only nicknames whose mCloudDomain equals the current result's cloudDomain are
            // returned.
            return realm.where(NicknameItem::class.java)
                    .equalTo("mCloudDomain", registerSipResult.cloudDomain)
                    .findAll()
                    .map { realm.copyFromRealm(it) }
        } finally {
            // Runs even if the query throws, so the Realm instance obtained above is always
            // released.
            realm.close()
        }
    }

    private fun initBuildingFilter() {
        mBuildingFilter = object : FunctionsFilter(mAdapter) {
            override fun runQuery(r: MutableList<HomeFuncDTO>) {
                mDatabase.rxGetBuildingListForGid(mGid).flatMap{ Observable.from(it)}
                        .doOnNext {
                            val item = HomeFuncDTO.create(it)
                            r.add(item)
                        }
                        .doOnError{ Log.w("Functions", "Error while performing query: ${it.message}") }
                        .subscribe()
            }
        }
    }

    private fun initTVCCFilter() {
        mTvccFilter = object : FunctionsFilter(mAdapter) {

            override fun runQuery(r: MutableList<HomeFuncDTO>) {
                mDatabase.rxGetTVCCListForGid(registerSipResult).flatMap{ Observable.from(it)}
                        .doOnNext {
                            val item = HomeFuncDTO.create(it)
                            r.add(item)
                        }
                        .doOnError{ Log.w("Functions", "Error while performing query: ${it.message}") }
                        .subscribe()
            }
        }
    }

    private fun initActautorsFilter() {
        mActuatorsFilter = object : FunctionsFilter(mAdapter) {
            override fun runQuery(r: MutableList<HomeFuncDTO>) {
                mDatabase.rxGetActuatorListForGid(mGid).flatMap{ Observable.from(it)}
                        .doOnNext {
                            val item = HomeFuncDTO.create(it)
                            r.add(item)
                        }
                        .doOnError{ Log.w("Functions", "Error while performing query: ${it.message}") }
                        .subscribe()
            }

        }
    }

    private fun initHomeFilter() {
        mHomeFilter = object : FunctionsFilter(mAdapter) {
            override fun runQuery(r: MutableList<HomeFuncDTO>) {
                getNicknamesObservable()
                .doOnNext {
                    val item = HomeFuncDTO.create(it)
                    r.add(item)
                }.doOnError{ Log.w("Functions", "Error while performing query: ${it.message}") }
                .subscribe()
            }
        }
    }

    private fun initPortFilter() {
        mPortFilter = object : FunctionsFilter(mAdapter) {
            override fun runQuery(r: MutableList<HomeFuncDTO>) {
                mDatabase.rxGetPorterListForGid(mGid).flatMap{ Observable.from(it)}
                .doOnNext {
                    val item = HomeFuncDTO.create(it)
                    r.add(item)
                }
                .doOnError{ Log.w("Functions", "Error while performing query: ${it.message}") }
                .subscribe()
            }
        }
    }

    fun requestFilter(filterType: String) {
        // The flag is true only when the selection moves into or out of "NONE" (null counts as
        // "NONE"). For example, null to "HOME" gives true, "HOME" to "CCTV" gives false, "HOME" to
        // "NONE" gives true, and "NONE" to "NONE" gives false.
        val changingFilter: Boolean = when {
            mLastFilter == null || mLastFilter == "NONE" ->  filterType != "NONE"
            else -> filterType == "NONE"
        }
        when (filterType) {
            "HOME" -> mHomeFilter?.doFilter(filterType, changingFilter)
            "CCTV" -> mTvccFilter?.doFilter(filterType, changingFilter)
            "ACT" -> mActuatorsFilter?.doFilter(filterType, changingFilter)
            "BU" -> mBuildingFilter?.doFilter(filterType, changingFilter)
            "P" -> mPortFilter?.doFilter(filterType, changingFilter)
            else -> {
                // Reached for "NONE" and for any unknown code, so both show the merged list.
                mAllFilter?.doFilter(filterType, changingFilter);
            }
        }
        // Stored after dispatch so that the next call compares against this request.
        mLastFilter = filterType
    }

    fun refilter() {
        // Does nothing before the first requestFilter call.
        if (mLastFilter != null)
            requestFilter(mLastFilter!!)
    }

    /**
     * Replaces the "all" filter for 2FV2: it merges TVCC, actuator and building entries only.
     */
    private fun redefineFiltersFor2FV2(){
        logdebug(TAG,"redefineFiltersFor2FV2()")
        // Same merge and distinct as the default merged filter, minus the porter and nickname
        // streams.
        mAllFilter = object : FunctionsFilter(mAdapter) {
            override fun runQuery(r: MutableList<HomeFuncDTO>) {
                Observable.merge(
                        mDatabase.rxGetTVCCListForGid(registerSipResult).flatMap { Observable.from(it) }.map{ HomeFuncDTO.create(it) },
                        mDatabase.rxGetActuatorListForGid(mGid).flatMap { Observable.from(it) }.map{ HomeFuncDTO.create(it) },
                        mDatabase.rxGetBuildingListForGid(mGid).flatMap { Observable.from(it) }.map{ HomeFuncDTO.create(it) }
                ).distinct()
                .doOnNext {
                    r.add(it)
                }
                .doOnError { Log.w("Functions", "Error while performing query: ${it.message}") }
                .subscribe()
            }
        }
    }

    fun reInitializeList(registerSipResult: RegisterSipResult){
        // Replaced before initFilters so that the rebuilt filters and mGid come from the new
        // result.
        this.registerSipResult = registerSipResult
        initFilters()
    }

}
