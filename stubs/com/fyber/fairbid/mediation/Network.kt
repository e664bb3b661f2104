// Stand-in for the FairBid ad SDK's list of mediated networks (no registry serves it).
package com.fyber.fairbid.mediation

enum class Network(val marketingName: String) {
    META("Meta Audience Network"), ADCOLONY("AdColony"), PANGLE("Pangle"), MINTEGRAL("Mintegral"), VUNGLE("Vungle"),
    INMOBI("InMobi"), MYTARGET("myTarget"), TAPJOY("Tapjoy"), FYBERMARKETPLACE("Marketplace")
}
