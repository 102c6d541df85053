package com.pelmeto.bootstrap

import com.pelmeto.Pelmeto
import java.util.Collections

/**
 * Makes the sync workers and keeps the ones that are running, so that they can all be stopped.
 */
class Workers {
    companion object {

        private val activeWorkers: MutableSet<SyncWorker> = Collections.synchronizedSet(HashSet())

        fun newWorker(): SyncWorker {
            return SyncWorker(Pelmeto.getAppContext())
        }

        /**
         * Cancels every running worker. A copy is walked, since cancel() unregisters the worker.
         */
        fun cancelAllActiveWorkers() {
            val workers = synchronized(activeWorkers) { ArrayList(activeWorkers) }
            workers.forEach { it.cancel() }
        }

        fun registerActiveWorker(worker: SyncWorker) {
            activeWorkers.add(worker)
        }

        /**
         * A worker that was never registered is ignored.
         */
        fun unregisterActiveWorker(worker: SyncWorker) {
            activeWorkers.remove(worker)
        }
    }
}
