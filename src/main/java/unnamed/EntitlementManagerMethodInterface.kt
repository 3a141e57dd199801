package unnamed

import com.sollario.livesdk.managers.entitlements.EntitlementsManager

/** Gives a web view client the entitlements manager that guards content its page opens. */
interface EntitlementManagerMethodInterface {
    fun entitlementsManager(): EntitlementsManager
}
