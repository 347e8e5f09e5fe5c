package com.garmenix.project.domain.models

/** How a NEW order's cash excess (overpayment over the new total — almost always a return-linked
 *  exchange) is settled. When the payment came partly from kept store credit, the
 *  excess is split into a promissory part (credit the CUSTOMER holds) and the rest:
 *  REFUND hands the promissory part back as cash too; STORE_CREDIT issues it as new credit;
 *  CASHIER_CHOOSES lets the cashier decide per order at checkout. */
enum class LeftoverMode { REFUND, STORE_CREDIT, CASHIER_CHOOSES }
