package com.garmenix.project.data.repositories.whatsnew

import com.garmenix.project.domain.models.FeatureTipAction
import com.garmenix.project.domain.models.FeatureTipDomain
import com.garmenix.project.domain.models.FeatureTipPlan

/**
 * Bundled content for the "What's new" feature tips. Each tip carries its own
 * [FeatureTipDomain.priority], which need not follow the written order.
 */
val DefaultFeatureTips: List<FeatureTipDomain> = listOf(
    FeatureTipDomain(
        id = "categories",
        title = "Group your stock into categories",
        body = "Set up categories like Shoes, then Size, then 42, so you can filter your inventory to exactly what you're looking for in a tap.",
        action = FeatureTipAction.CATEGORIES,
        requires = FeatureTipPlan.STARTER,
        priority = 1,
    ),
    FeatureTipDomain(
        id = "services-at-checkout",
        title = "Sell services alongside your products",
        body = "Add services like delivery, packaging or alterations from the Services tab in Inventory, then add them to any sale at checkout. They never touch your stock.",
        action = FeatureTipAction.SERVICES,
        requires = FeatureTipPlan.STARTER,
        priority = 2,
    ),
    FeatureTipDomain(
        id = "suppliers",
        title = "Keep your suppliers in one place",
        body = "Add, edit and look up suppliers right from the stockroom, signal or not, so you always know who to reorder from.",
        action = FeatureTipAction.SUPPLIERS,
        requires = FeatureTipPlan.GROWTH,
        priority = 3,
    ),
    FeatureTipDomain(
        id = "restock-requests",
        title = "Send restock requests straight to your suppliers",
        body = "Pick your low-stock items, preview the order and send it to your supplier in a few taps. When the delivery arrives, tick off what came and Ora updates your stock.",
        action = FeatureTipAction.RESTOCK,
        requires = FeatureTipPlan.GROWTH,
        priority = 4,
    ),
    FeatureTipDomain(
        id = "customers",
        title = "New: know who buys from you",
        body = "Ask for a customer's name when you start selling, see who spends the most, spot your regulars and save their regular orders. Turn it on in Store settings.",
        action = FeatureTipAction.CUSTOMERS,
        requires = FeatureTipPlan.GROWTH,
        // Sorted ahead of every other tip.
        priority = 0,
    ),
    FeatureTipDomain(
        id = "regular-orders",
        title = "Same order every week? Save it once",
        body = "Save a customer's usual order, then start it with one tap from Add usual items, or let Ora have it ready on the day it's due.",
        action = FeatureTipAction.REGULAR_ORDERS,
        requires = FeatureTipPlan.GROWTH,
        priority = 6,
    ),
    FeatureTipDomain(
        id = "print-receipts",
        title = "Print receipts at the till",
        body = "Connect a receipt printer in Store settings, print a test page, and every sale can print with your logo in one tap.",
        action = FeatureTipAction.PRINTER,
        requires = FeatureTipPlan.FREE,
        priority = 7,
    ),
    FeatureTipDomain(
        id = "app-lock",
        title = "Lock Ora when you step away",
        body = "In Authentication settings you can ask for a PIN when Ora opens or after it sits idle, and choose whether to sign out automatically after a period of no activity. Each one is your choice.",
        action = FeatureTipAction.AUTH_SETTINGS,
        requires = FeatureTipPlan.FREE,
        priority = 8,
    ),
    FeatureTipDomain(
        id = "follow-ora",
        title = "Follow Ora",
        body = "Get selling tips, new features and service updates first. Find us as @example_app on TikTok, @exampleapp on Instagram and @ExampleApp on X.",
        action = FeatureTipAction.SOCIALS,
        requires = FeatureTipPlan.FREE,
        priority = 5,
    ),
)
