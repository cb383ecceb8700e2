package com.fendevan.storeapp.general;

/**
 * Key names for JSON payloads; each enum constant's name() is the literal tag, so renaming a
 * constant changes the wire format.
 */
public class OinJsonTags {
    /**
     * Constants are used by name, not ordinal, so their order may change but their spelling must
     * match the server.
     */
    public enum StoreinfoUpdate
    {
        store_id,
        date
    }
    public enum Eats365
    {
        restaurant_code,
        reference_id
    }
    public enum AssociateSignOn
    {
        enabled,    // Boolean Mark: disabled or enabled
        ops,        // operator list
        id,         // User ID/Number
        name,       // User Name
        password,   // ASO Password
        bgcolor,    // HEX color code for background
        lastlogin
    }

    public enum CoinAccount
    {
        id,
        warning_border
    }

    public enum Holiday {
        date,
        name,
        is_holiday,
        holiday_category,
        description
    }

    /**
     * Tags for CI test requests and the values reported back in their responses.
     */
    public enum CITest
    {
        none,
        tester,
        n,
        s,
        action,
        order_id,

        // parameters in response
        time_stamp_of_now,
        store_id,
        operating_order_filter,

        count_of_waiting_group,
        count_of_waiting_person,
        next_waiting_id,
        waiting_info,

        party_count,
        wait_time,
        assign_suggest,
        table_list,

        table_id,
        table_seats,
        occupied_seats,
        order,

        messages,
        content,
        indicator,
        slots_list,
        slot,
        occupied_person
    }

    public enum UserMain
    {
        user_main_id,
        first_name,
        last_name,
        fullname,
        birthday,
        mobile,
        verify_mobile_arr,
        email,
        facebook_id,
        messenger_id,
        social_id,
        social_type,
        is_mobile_verified,
        is_email_verified,
        icon_image,
        gender,
        title
    }

    /**
     * Tags for a pay rule; value and deadline are read differently depending on type.
     */
    public enum PayRule
    {
        name,
        description,
        type, 		// cancel rule type
        value,		// if type is Rate, this value is percentage
        deadline,	// if type is Rate, this value is minutes

        deadline_type, // before booking/order time, after booking time,
        deadline_minutes,
        deadline_apply_type,

        order_lock
    }

    public enum PaymentMethod
    {
        name,
        display_name,
        description,
        payment_type, 			// cash, credit card
        payment_info,
        extra_info,
        currency,
        pay_rule
    }

    /**
     * Tags for store hours; the special_ fields apply to a special date range rather than a
     * weekday.
     */
    public enum StoreHour
    {
        none,
        type,
        display_name,
        is_open,
        is_group,
        week_day,
        special_date,
        special_end_date,
        special_standard_duration_minutes,
        special_buffer_minutes,
        special_box_duration_minutes,
        special_period_minutes,
        shift_time,
        start,
        run_time,
        max_people,
        max_order,
        max_exception,
        offset,
        period,

        min_per_order_people
    }

    public enum Address
    {
        none,
        city_zip_id,
        zip,
        city,
        district,
        store_address,
        latitude,
        longitude,
        timezone
    }

    public enum SeatInfo
    {
        none,
        area,
        tables,
        name,
        count,
        seat,
        max_count,
        box,
        split
    }

    /**
     * Store booking settings; the minute fields and people limits here are per store, not per
     * order slot.
     */
    public enum BookingInfo
    {
        none,
        user_web_layout_type,
        need_verify_order_mobile,
        standard_duration_minutes,
        buffer_minutes,
        average_duration_minutes,
        box_duration_minutes,
        box_note,
        block_time,
        booking_desc,
        agree_booking_rule_check,
        period_minutes,
        minimum_people_for_box,
        maximum_booking_people,
        maximum_booking_order,
        seats_total,
        auto_accept_type,
        auto_accept_minutes,
        auto_done_type,
        auto_done_minutes,
        seat_setting,
        netTimeRange_mode,
        max_per_order_people,
        min_per_order_people
    }

    public enum StoreBasicInfo
    {
        none,
        store_main_id,
        store_phone,
        icon_image,
        brand_name,
        store_name,
        business_hash_key,
        address,
        store_email,
        contract_type_name,
        average_overall_rating,
        mlist,
        booking_info,
        store_hours,
        available_mode,
        available_start,
        available_end,
        app_store_hours,
        payment_method,
        store_comment,
        store_menu,
        coin_account,
        eats365
    }

    public enum UserPermission
    {
        none,
        booking,
        storeinfoedit, // 0: not allowed. 1: allowed
        viewreport // 0: not allowed. 1: allowed
    }

    /**
     * Top-level response keys, one per kind of result a request can return.
     */
    public enum Response
    {
        none,
        code,
        d1_account_list,
        store_basic_info,
        staffapp_login,
        try_the_demo,
        holiday_list,
        order_xml,
        user_main,
        coin_account_status
    }

    /**
     * Tags for one booking inside an order.
     */
    public enum UserBookingInfo
    {
        none,
        reservation_time,
        guest_name,
        guest_title, 		 // gender title
        guest_gender,        // gender
        guest_phone_number,
        party_count,
        child_count,         // number of child need children's seat
        baby_seat, 		 // # of baby seat
        is_request_box, //0: not booking box, 1: booking box.
        actural_count, 	 // after update party count or acturally seat in, actual count may different from original party count.
        purpose,
        purpose_desc,
        seats,               // array

        confirmation_request_timestamp, 	// request time after this booking
        /**
         * Values above 1 all mean rejected, so checks should not compare for equality with 2.
         */
        confirmation_result, 				// 0: unconfirmed, 1: confirmed, >1: rejected
        confirmation_result_timestamp,
        confirmation_request_count, 			// 0: no auto conrim request. > 0: request count.

        is_waiting,
        waiting_id,
        arrival_timestamp,
        seat_timestamp,
        done_timestamp,
        cancel_timestamp,

        booking_id,
        booking_lot_time,

        // reservation section//
        reservation_id, // for reservation, user use an adding reservation to be an actual reservation
        manual_contact_status,
        manual_contact_timestamp,
        store_point,

        // for add booking,
        confirmed_lot_time,
        buffer_time,
        child_tableware,
        seating_status,
        seat_lock
    }

    public enum UserInfo
    {
        none,
        _id,
        id,
        name,	//only for aso, their fullname

        brand_name,
        operator_main_id,
        eid,              // emo account id
        fid,              // facebook account id
        mid,              // mid is owner user id, cid is service id for booking account
        gmail,
        store_list, // store id list

        store_id,
        store_name,
        title,
        permission,
        devices,
        sip_id,
        device_sn,

        s,
        n,
        o_id,
        dsid,

        aso_info
    }

    public enum OrderStateLog // for report
    {
        order_id,
        order_state_log,
        action,          // action name
        old_value,       // compare two status and evaluate.
        new_value,
        old_string,
        new_string,
        old_json_string,
        new_json_string,
        time,
        operator_main_id,
        operator_name,
        transaction_id,
        transaction_name,
        transaction_type,

        // this is for report
        payrule_name,
        aso_info
    }

    /**
     * Shared by SIP and app messages; the count tag differs between them, order_count for the app
     * and total_order for SIP.
     */
    public enum OrderList
    {
        // both of sip and app
        order,
        order_state_log,

        order_count, 		// for app response
        total_order, 		// for sip response

        order_id,              // if this is response, order should be none, or it is clear only order id.
        action,
        old_value,
        new_value,
        old_string,
        new_string,
        time
    }

    /**
     * Tags for a whole order document; owner fields describe who made the booking and guest fields
     * the joined guests.
     */
    public enum Order
    {
        version,
        destination,
        order,
        // basic section(necessary)//
        order_id,
        order_hash_key,
        timestamp,
        owner_user_id,
        owner_nick_name,	// for guest section
        owner_phone_number, // for update guest phone number section
        owner_phone_verified, // for update guest phone number section
        owner_gender, 		// for update guest gender section
        owner_title, 	// title name
        owner_email, 	// for update email section. (add new client user email in)

        // order notice method section //
        sms_notice,
        email_notice,
        messenger_notice, // store notify message

        fm,  // fm status (used for fetch fm for note, deprecated)

        // store section
        mlist, // for search, mlist replaces store_id

        brand_name,
        store_name,
        store_id,
        business_hash_key,

        // order status section//
        create_time,
        order_state,  //response
        order_remarks,
        store_remarks,
        channel,  ///not in mongodb, return as a string
        contract_type_name,

        // booking section
        order_from,
        booking_info,
        not_me,
        order_canceled_by,
        disable_auto_orderstatechange,

        glist,
        /**
         * May be zero, so zero must not be taken as a valid user.
         */
        guest_user_id,  // maybe zero value.
        guest_nick_name,	// for guest section
        guest_phone_number, // for update guest phone number section
        guest_phone_verified, // for update guest phone number section
        guest_phone_verified_arr, // for update guest phone number section
        guest_gender, 		// for update guest gender section
        guest_title,
        guest_email, 	// for update email section. (add new client user email in)

        guest_sms_notice,
        guest_email_notice,
        guest_messenger_notice,

        guest_order_remarks,
        guest_join_state,// guests join don't mean owner agreed. for push message to guest use
        guest_info_hidden,

        guest_confirmation_result,
        guest_confirmation_result_timestamp,

        // deposit section
        deposit_state,
        deposit_req_timestamp,

        // transaction section
        transaction,

        noti_counter, // for push a-la-carte notifications

        deposit_request,

        owner_social_id,
        owner_phone_verified_arr,
        owner_social_type,

        eats365
    }

    public enum Transaction
    {
        transaction_id,
        timestamp,
        transaction_type,        // bkptransactions, more transactions
        transaction_state,
        name,
        display_name,
        payment_code,

        payment_type,

        payment_subtype,

        pay_rule,

        source,
        type,
        id,

        confirm,
        confirm_amount,
        confirm_timestamp,

        remarks,
        destination,
        currency,

        amount,
        payment_info,

        extra_info,
        invoice,

        carrier,
        vat,
        info,

        transaction_result,
        description
    }

    public enum K11
    {
        operator_main_id,
        aso_info
    }

    public enum K5b
    {
        store_main_id,
        table_list,
        uitab_index,
        name,
        area_id,
        tables,
        table_displ_order,
        count,
        box
    }

    public enum K4e
    {
        auto_accept_type,
        auto_accept_minutes,

        auto_done_type,
        auto_done_minutes
    }

    public enum K4b
    {
        booking, 			// for override all month, it is week list of booking
        weekday_setup,  	// for each weekday setup
        enabled,
        from,
        to,

        max_people,
        max_order,

        min_per_order_people,

        app_weekday_setup
    }

    public enum E1
    {
        owner_app_query_order_list,
        sip_id,
        start_of_booking_time,
        end_of_booking_time
    }

    public enum D4
    {
        try_the_demo,
        dev_desc, // device description
        demo_login, // 0: app login, 1: staffapp login
        time,
        app_name,
        app_pw,
        business_hashkey
    }

    public enum D2
    {
        account,
        password,
        time,
        aes_login, // 0: app login, 1: staffapp login
        dev_desc, // device description

        staffapp_login, // for login mark

        sip_id,
        sip_pw, // for sip login
        session_hash_key
    }

    public enum B15
    {
        coin_account_id,
        id,
        status
    }

    public enum B11
    {
        device_token,
        store_id,
        occupant_count,      // person count
        child_count,
        baby_seat, 		// # of baby seat
        memo,                // order/booking note/request, with formatted data
        booking_time,        // format: YYYYMMDDHHMM or UTC, multi-time zone? check time zone for each store.
        owner_user_name,     // order/booking owner name
        owner_user_phone,
        email,

        own_sex,
        own_gender_o
    }

    /**
     * Paging response: order_count orders are returned starting from total_order.
     */
    public enum B4
    {
        total_order,   // not number of order, must be total order matched to
        order_count,   // return __disply count__ orders from total to total+order_count, in order array.
        order, // also data of order
        // basic section(necessary)//
        order_id,
        timestamp,
        owner_user_id,    // this user id is the user who request this booking/order.
        owner_nick_name,	// for guest section

        owner_phone_number, // for update guest phone number section
        owner_phone_verified, // phone number verified or not

        owner_gender, 		// for update guest gender section
        owner_email, 	// for update email section. (add new client user email in)
    }

    public enum B1
    {
        store_id
    }

    public enum A8
    {
        sip_id,
        device_name,
        token
    }

    public enum A6
    {
        device_token,
        user_main_id,
        mobile,
        user_main
    }

    /**
     * Envelope keys shared by all requests and responses.
     */
    public enum General
    {
        none,
        version,
        session_hash_key,
        result,
        query,
        action,

        // for json
        id, 	//action id (any value )
        destination,
        order,
        order_list,
        response,
        staffapp_logout,
        ci_test,

        // user
        email, // user email address

        // store
        storeinfo_update
    }
}
