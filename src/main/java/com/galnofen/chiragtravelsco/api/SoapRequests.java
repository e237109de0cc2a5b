/*
 * Builds SOAP 1.1 request documents as plain strings for a booking web service. The requests cover
 * routes, seats, orders, cancellations, coupons, cards, accounts and error reports; nothing here
 * sends them or parses replies. Most builders write a soapenv envelope with tem and ns prefixes
 * and open the operation with a ParaComman block, filled from CipherUtil's static fields, the
 * verifyCall field and the caller's userId. Five builders instead hand an unprefixed body to
 * wrapInSoapEnvelope, which adds an XML declaration and a soap envelope. Builders run their String
 * arguments through escapeXml before concatenation, while numbers go in through Java's default
 * string conversion. Shared state is only read, never written, so no call order is needed, and
 * each call uses whatever CipherUtil and verifyCall hold at that moment.
 */
package com.galnofen.chiragtravelsco.api;

import com.galnofen.chiragtravelsco.crypto.CipherUtil;

/**
 * Instances keep no per-call state: the builders read verifyCall, namespace and serviceNamespace
 * but never assign them. So one instance can build any number of requests, and identical arguments
 * give identical strings until those fields or CipherUtil's statics change. Each method returns
 * the whole document as one String with no whitespace between tags, so tests that compare output
 * byte for byte must use that compact form.
 */
public class SoapRequests {

    /**
     * Copied from CipherUtil.ENCRYPTED_DATA once, when the instance is constructed, because a
     * field initializer runs at construction. A later change to that static field therefore
     * reaches only instances created afterwards, unlike the version and device fields, which are
     * read on each call. Being public and non-final, it can be reassigned on an instance, and that
     * instance's next request carries the new value. It is written into ParaComman, into the
     * bus-location and journey-detail blocks, and as the last child of four of the five
     * wrapInSoapEnvelope bodies.
     */
    public String verifyCall = CipherUtil.ENCRYPTED_DATA;
    /**
     * Default namespace for the unprefixed operation elements. These are GetBusLocation,
     * GetPassengerJourneyDetail and GetCompanyAboutus inside soapenv envelopes, plus the booking,
     * card and coupon bodies passed to wrapInSoapEnvelope. Its value equals the URI bound to the
     * tem prefix in the soapenv envelopes, so in those three soapenv requests the unprefixed
     * operation and its tem-prefixed children land in the same namespace. The tem declaration is a
     * literal inside each envelope string, so changing this field alone would put an operation in
     * a different namespace from its own children.
     */
    private String namespace = "http://tempuri.org/";
    /**
     * Default namespace read only by buildInsertExceptionRequest; no other builder uses it, so
     * changing it leaves every booking request untouched.
     */
    private String serviceNamespace = "http://api.example/app-api/service/";
    int companyId = 419;

    // Application version check
    public String buildVersionCheckRequest(int userId) {
        // ParaComman children are in ordinal alphabetical order, ApplicationName through
        // VerifyCall, and every inline envelope below repeats that order. A data-contract reader
        // matches members in sequence, so a new child goes at its alphabetical place, not at the
        // end. The CipherUtil fields are read each time the method runs, so a change to them shows
        // up in the next request built. RequestType is the literal 2 in every ParaComman in this
        // class. This body has nothing after ParaComman.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:ApplicationVersionCheck>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "</tem:ApplicationVersionCheck>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    // Destinations for a source city
    public String buildDestinationsRequest(int userId, int mSourceCityID) {
        // Here ParaDes comes before ParaComman, the reverse of most bodies. The block order
        // differs from one operation to the next, so keep each method's order as it stands rather
        // than making them uniform. mSourceCityID goes out as SourceID. It is an int, so it needs no
        // escaping.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:GetDestinationsBasedOnSource>" +
                "<tem:ParaDes>" +
                "<ns:SourceID>" + mSourceCityID + "</ns:SourceID>" +
                "</tem:ParaDes>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "</tem:GetDestinationsBasedOnSource>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }


    /**
     * Sends the order and PNR as ints, so neither needs escaping, and any int value is written as
     * is; for example, -5 becomes <ns:OrderID>-5</ns:OrderID>. The operation element carries no
     * prefix and takes its namespace from the namespace field through a default xmlns, while its
     * children keep explicit tem and ns prefixes. VerifyCall is written twice, once in ParaComman
     * and again as the last child of ParaBusLocation, both from the same field, so the two copies
     * are equal within one request.
     */
    public String buildBusLocationRequest(int userId, int mOrderId, int pnrNo) {
        // ParaBusLocation children run CompanyID, OrderID, PNRNO, VerifyCall, in ordinal order,
        // and CompanyID is the literal 419 rather than an argument. buildPassengerJourneyRequest
        // writes the same four children under different operation and block names, so keeping the
        // two layouts alike means editing both by hand.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<GetBusLocation" +  " xmlns=\"" + namespace + "\">" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaBusLocation>" +
                "<ns:CompanyID>419</ns:CompanyID>" +
                "<ns:OrderID>" + mOrderId + "</ns:OrderID>" +
                "<ns:PNRNO>" + pnrNo + "</ns:PNRNO>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaBusLocation>" +
                "</GetBusLocation>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Sends a route search between two int city IDs on a date. Unlike most builders, the search
     * values are direct children of the operation rather than members of a Para block, and they
     * follow ParaComman as FromID, ToID, JourneyDate, which is not alphabetical. The date is
     * written exactly as the caller formats it; nothing here parses or checks it.
     */
    public String buildAvailableRoutesRequest(int userId, int mFromCityID, int mToCityID, String mJourneyDate) {
        // Reassigning the parameter leaves only the escaped form in scope, so the raw date cannot
        // be concatenated by mistake further down. A null date stays null, and string
        // concatenation then writes the four letters null inside JourneyDate.
        mJourneyDate = escapeXml(mJourneyDate);
        // The three search elements use the tem prefix, like ParaComman itself, not the ns prefix
        // that members inside Para blocks use; a copy made from a Para-block builder would need
        // its prefixes changed.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:GetAvailableRoutes_STax>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:FromID>" + mFromCityID + "</tem:FromID>" +
                "<tem:ToID>" + mToCityID + "</tem:ToID>" +
                "<tem:JourneyDate>" + mJourneyDate + "</tem:JourneyDate>" +
                "</tem:GetAvailableRoutes_STax>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Asks for the seat arrangement for the reference string the caller passes. As in the route
     * search, ReferenceNumber is a direct tem child of the operation placed after ParaComman, not
     * wrapped in a Para block.
     */
    public String buildSeatArrangementRequest(int userId, String strReferenceNo) {
        // The reference is text, so any markup character in it becomes an entity. For example, R<1
        // is written as R&lt;1, and a conforming parser hands the server R<1 again.
        strReferenceNo = escapeXml(strReferenceNo);
        // The operation name ends in _STax, as the route search's does. XML names are
        // case-sensitive and include underscores, so the name must be kept character for
        // character.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:GetSeatArrangementDetails_STax>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ReferenceNumber>" + strReferenceNo + "</tem:ReferenceNumber>" +
                "</tem:GetSeatArrangementDetails_STax>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Sends the date plus the screen height and width as ints inside ParaSplashScreen, whose
     * children are in ordinal order. For example, height 1920 and width 1080 are written as
     * <ns:Height>1920</ns:Height><ns:Width>1080</ns:Width>. Nothing checks that either number is
     * positive, so 0 or a negative value goes out unchanged.
     */
    public String buildSplashScreenRequest(int userId, String currentDate, int height, int width) {
        // Only the date is text and needs escaping; it is not reformatted, so the caller's format
        // is what the server receives.
        currentDate = escapeXml(currentDate);
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:ApplicationSplashScreenList>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaSplashScreen>" +
                "<ns:CurrentDate>" + currentDate + "</ns:CurrentDate>" +
                "<ns:Height>" + height + "</ns:Height>" +
                "<ns:Width>" + width + "</ns:Width>" +
                "</tem:ParaSplashScreen>" +
                "</tem:ApplicationSplashScreenList>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Requests cancellation details for a booking by email, PNR, journey date and the two city
     * IDs. The parameter order matches the element order inside ParaCancellationDetails: EmailID,
     * FromCityID, JourneyDate, PNRNo, ToCityID. A new field is therefore easiest to place by
     * following both lists together. The city IDs are ints and go out in decimal.
     */
    public String buildCancellationRequest(int userId, String strEmail, int mFromCityID, String strJDate, String strPnrNo, int mToCityID) {
        // Unescaped, an & or < in the email would make the document unparseable; after this step,
        // A&B is written as A&amp;B.
        strEmail = escapeXml(strEmail);
        strJDate = escapeXml(strJDate);
        // The PNR is a String here, so letters and leading zeros are kept as passed, whereas
        // buildBusLocationRequest takes the PNR as an int.
        strPnrNo = escapeXml(strPnrNo);
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:CancellationDetails>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaCancellationDetails>" +
                "<ns:EmailID>" + strEmail + "</ns:EmailID>" +
                "<ns:FromCityID>" + mFromCityID + "</ns:FromCityID>" +
                "<ns:JourneyDate>" + strJDate + "</ns:JourneyDate>" +
                "<ns:PNRNo>" + strPnrNo + "</ns:PNRNo>" +
                "<ns:ToCityID>" + mToCityID + "</ns:ToCityID>" +
                "</tem:ParaCancellationDetails>" +
                "</tem:CancellationDetails>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Builds an order with one detail entry. Order-wide contact, coupon and amount values go into
     * ParaOrderMaster, and route, seat, fare and tax values go into a single PROP_REG_OrderDetails
     * inside ParaOrderDetails. Several arguments feed differently named elements: disPerOrderAmt
     * feeds OrderDiscount, totalDisAmt feeds DiscPerAmount, stxPer feeds ServiceTax,
     * strServiceTaxPer feeds ServiceTaxPer, dblSTAXAmount feeds STax, mRoundUPStr feeds
     * RoundUpList and mStrTaxRoundUpList feeds ServiceTaxRoundUP. With this many positional
     * parameters, many sharing a type, a swapped argument at a call site still compiles and is
     * sent as is.
     */
    public String buildInsertOrderRequest(int userId, String mCouponCode, int mCouponID, String strEmailId, String strMobileNo, String strName,
                                          double totalOrderAmt, double disPerOrderAmt, String strPhone, String strAgeList,
                                          int mArrangementID, String mArrangementName, double dblBaseFare, String mBaseFareList,
                                          int mBusType, String mBustypeName, String mCityTime, double totalDisAmt,
                                          String mDiscountSeatDetail, int mDropID, String mDropName, String mDropTime,
                                          int mFromCityID, String mFromCityName, String mITSSeatStr, int mIsIncludeTax,
                                          String mJourneyDate, String mMainRoute, double dblOriginalAmount, double dblPNRAmount,
                                          String mPassengerList, int mPickupID, String mPickUpName, String mPickUpTime,
                                          String mRefNumber, String mRoundUPStr, int mRouteID, String mRouteTime,
                                          int mRouteTimeID, double dblSTAXAmount, double dblSTAXRoundUpAmount, String strFareString,
                                          String mStrSeatGender, String mStrSeatList, String mStrSeatName, double stxPer,
                                          String mSTaxListStr, String strServiceTaxPer, String mStrTaxRoundUpList,
                                          String mStrSubRoute, int mToCityID, String mToCityName, int totalPassengers,
                                          double totalSeaterAmount, int totalSeater, double totalSemiSleeperAmount,
                                          int totalSemiSleeper, double totalSleeperAmount, int totalSleeper) {
        // Each of the 32 String parameters is escaped once here, before the return concatenates
        // them. The int and double parameters skip this step because their decimal text cannot
        // contain markup characters.
        mCouponCode = escapeXml(mCouponCode);
        strEmailId = escapeXml(strEmailId);
        strMobileNo = escapeXml(strMobileNo);
        strName = escapeXml(strName);
        strPhone = escapeXml(strPhone);
        // List-like values such as ages, base fares and seat lists are escaped as whole strings.
        // Any separators inside them pass through unchanged, since only the five markup characters
        // are replaced.
        strAgeList = escapeXml(strAgeList);
        mArrangementName = escapeXml(mArrangementName);
        mBaseFareList = escapeXml(mBaseFareList);
        mBustypeName = escapeXml(mBustypeName);
        mCityTime = escapeXml(mCityTime);
        mDiscountSeatDetail = escapeXml(mDiscountSeatDetail);
        mDropName = escapeXml(mDropName);
        mDropTime = escapeXml(mDropTime);
        mFromCityName = escapeXml(mFromCityName);
        mITSSeatStr = escapeXml(mITSSeatStr);
        // The journey date is copied as given, with no parsing, so its format is whatever the
        // caller built.
        mJourneyDate = escapeXml(mJourneyDate);
        mMainRoute = escapeXml(mMainRoute);
        mPassengerList = escapeXml(mPassengerList);
        mPickUpName = escapeXml(mPickUpName);
        mPickUpTime = escapeXml(mPickUpTime);
        mRefNumber = escapeXml(mRefNumber);
        mRoundUPStr = escapeXml(mRoundUPStr);
        mRouteTime = escapeXml(mRouteTime);
        strFareString = escapeXml(strFareString);
        mStrSeatGender = escapeXml(mStrSeatGender);
        mStrSeatList = escapeXml(mStrSeatList);
        mStrSeatName = escapeXml(mStrSeatName);
        mSTaxListStr = escapeXml(mSTaxListStr);
        strServiceTaxPer = escapeXml(strServiceTaxPer);
        mStrTaxRoundUpList = escapeXml(mStrTaxRoundUpList);
        mStrSubRoute = escapeXml(mStrSubRoute);
        mToCityName = escapeXml(mToCityName);
        // ParaOrderMaster comes before ParaOrderDetails, and each block is in ordinal order by
        // element name, which is why STax precedes SeatFares: uppercase T sorts before lowercase
        // e. Doubles are written by Double.toString, so 450 becomes 450.0 and 12345678.0 becomes
        // 1.2345678E7. Fixed values such as IsMobileSite 2, Surcharges 0.0, the empty Remarks and
        // CompanyID 419 are literals inside the string.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:Insert_Order>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaOrderMaster>" +
                "<ns:CouponCode>" + mCouponCode + "</ns:CouponCode>" +
                "<ns:CouponID>" + mCouponID + "</ns:CouponID>" +
                "<ns:EmailID>" + strEmailId + "</ns:EmailID>" +
                "<ns:IsCardBooking>0</ns:IsCardBooking>" +
                "<ns:IsMobileSite>2</ns:IsMobileSite>" +
                "<ns:IsPhoneConfirm>0</ns:IsPhoneConfirm>" +
                "<ns:MobileNo>" + strMobileNo + "</ns:MobileNo>" +
                "<ns:Name>" + strName + "</ns:Name>" +
                "<ns:OrderAmount>" + totalOrderAmt + "</ns:OrderAmount>" +
                "<ns:OrderDiscount>" + disPerOrderAmt + "</ns:OrderDiscount>" +
                "<ns:OrderIsB2CPhone>0</ns:OrderIsB2CPhone>" +
                "<ns:Phone>" + strPhone + "</ns:Phone>" +
                "<ns:Remarks></ns:Remarks>" +
                "<ns:Surcharges>0.0</ns:Surcharges>" +
                "</tem:ParaOrderMaster>" +
                "<tem:ParaOrderDetails>" +
                "<ns:PROP_REG_OrderDetails>" +
                "<ns:AgeList>" + strAgeList + "</ns:AgeList>" +
                "<ns:ArrangementID>" + mArrangementID + "</ns:ArrangementID>" +
                "<ns:ArrangementName>" + mArrangementName + "</ns:ArrangementName>" +
                "<ns:BaseFare>" + dblBaseFare + "</ns:BaseFare>" +
                "<ns:BaseFareList>" + mBaseFareList + "</ns:BaseFareList>" +
                "<ns:BusType>" + mBusType + "</ns:BusType>" +
                "<ns:BusTypeName>" + mBustypeName + "</ns:BusTypeName>" +
                "<ns:CityTime>" + mCityTime + "</ns:CityTime>" +
                "<ns:CompanyID>419</ns:CompanyID>" +
                "<ns:DiscPerAmount>" + totalDisAmt + "</ns:DiscPerAmount>" +
                "<ns:DiscountSeatDetails>" + mDiscountSeatDetail + "</ns:DiscountSeatDetails>" +
                "<ns:DropID>" + mDropID + "</ns:DropID>" +
                "<ns:DropName>" + mDropName + "</ns:DropName>" +
                "<ns:DropTime>" + mDropTime + "</ns:DropTime>" +
                "<ns:FromCityId>" + mFromCityID + "</ns:FromCityId>" +
                "<ns:FromCityName>" + mFromCityName + "</ns:FromCityName>" +
                "<ns:ITS_SeatString>" + mITSSeatStr + "</ns:ITS_SeatString>" +
                "<ns:IsIncludeTax>" + mIsIncludeTax + "</ns:IsIncludeTax>" +
                "<ns:JourneyDate>" + mJourneyDate + "</ns:JourneyDate>" +
                "<ns:MainRouteName>" + mMainRoute + "</ns:MainRouteName>" +
                "<ns:OriginalAmount>" + dblOriginalAmount + "</ns:OriginalAmount>" +
                "<ns:PNRAmount>" + dblPNRAmount + "</ns:PNRAmount>" +
                "<ns:Passengerlist>" + mPassengerList + "</ns:Passengerlist>" +
                "<ns:PickUpID>" + mPickupID + "</ns:PickUpID>" +
                "<ns:PickupName>" + mPickUpName + "</ns:PickupName>" +
                "<ns:PickupTime>" + mPickUpTime + "</ns:PickupTime>" +
                "<ns:ReferenceNumber>" + mRefNumber + "</ns:ReferenceNumber>" +
                "<ns:Remarks></ns:Remarks>" +
                "<ns:RoundUpList>" + mRoundUPStr + "</ns:RoundUpList>" +
                "<ns:RouteId>" + mRouteID + "</ns:RouteId>" +
                "<ns:RouteTime>" + mRouteTime + "</ns:RouteTime>" +
                "<ns:RouteTimeId>" + mRouteTimeID + "</ns:RouteTimeId>" +
                "<ns:STax>" + dblSTAXAmount + "</ns:STax>" +
                "<ns:STaxRoundUp>" + dblSTAXRoundUpAmount + "</ns:STaxRoundUp>" +
                "<ns:SeatFares>" + strFareString + "</ns:SeatFares>" +
                "<ns:SeatGenders>" + mStrSeatGender + "</ns:SeatGenders>" +
                "<ns:SeatList>" + mStrSeatList + "</ns:SeatList>" +
                "<ns:SeatNames>" + mStrSeatName + "</ns:SeatNames>" +
                "<ns:ServiceTax>" + stxPer + "</ns:ServiceTax>" +
                "<ns:ServiceTaxList>" + mSTaxListStr + "</ns:ServiceTaxList>" +
                "<ns:ServiceTaxPer>" + strServiceTaxPer + "</ns:ServiceTaxPer>" +
                "<ns:ServiceTaxRoundUP>" + mStrTaxRoundUpList + "</ns:ServiceTaxRoundUP>" +
                "<ns:SubRoute>" + mStrSubRoute + "</ns:SubRoute>" +
                "<ns:Surcharges>0.0</ns:Surcharges>" +
                "<ns:ToCityId>" + mToCityID + "</ns:ToCityId>" +
                "<ns:ToCityName>" + mToCityName + "</ns:ToCityName>" +
                "<ns:TotalPax>" + totalPassengers + "</ns:TotalPax>" +
                "<ns:TotalSeaterAmt>" + totalSeaterAmount + "</ns:TotalSeaterAmt>" +
                "<ns:TotalSeaters>" + totalSeater + "</ns:TotalSeaters>" +
                "<ns:TotalSemiSleeperAmt>" + totalSemiSleeperAmount + "</ns:TotalSemiSleeperAmt>" +
                "<ns:TotalSemiSleepers>" + totalSemiSleeper + "</ns:TotalSemiSleepers>" +
                "<ns:TotalSleeperAmt>" + totalSleeperAmount + "</ns:TotalSleeperAmt>" +
                "<ns:TotalSleepers>" + totalSleeper + "</ns:TotalSleepers>" +
                "</ns:PROP_REG_OrderDetails>" +
                "</tem:ParaOrderDetails>" +
                "</tem:Insert_Order>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Builds the same Insert_Order request as buildInsertOrderRequest, but with two
     * PROP_REG_OrderDetails entries inside one ParaOrderDetails. The leading parameters, up to
     * totalSleeper, mean the same as there. The trailing set, suffixed 1, fills the second entry;
     * it has no copies of the order-wide coupon, contact and amount values, which appear once in
     * ParaOrderMaster. mDroptimeID1 feeds the second entry's DropID as the counterpart of mDropID,
     * and totalDiscAmt1 feeds its DiscPerAmount.
     */
    public String buildMultiPassengerOrderRequest(int userId, String mCouponCode, int mCouponID, String strEmailId, String strMobileNo, String strName,
                                                  double totalOrderAmt, double disPerOrderAmt, String strPhone, String strAgeList,
                                                  int mArrangementID, String mArrangementName, double dblBaseFare, String mBaseFareList,
                                                  int mBusType, String mBustypeName, String mCityTime, double totalDisAmt,
                                                  String mDiscountSeatDetail, int mDropID, String mDropName, String mDropTime,
                                                  int mFromCityID, String mFromCityName, String mITSSeatStr, int mIsIncludeTax,
                                                  String mJourneyDate, String mMainRoute, double dblOriginalAmount, double dblPNRAmount,
                                                  String mPassengerList, int mPickupID, String mPickUpName, String mPickUpTime,
                                                  String mRefNumber, String mRoundUPStr, int mRouteID, String mRouteTime,
                                                  int mRouteTimeID, double dblSTAXAmount, double dblSTAXRoundUpAmount, String strFareString,
                                                  String mStrSeatGender, String mStrSeatList, String mStrSeatName, double stxPer,
                                                  String mSTaxListStr, String strServiceTaxPer, String mStrTaxRoundUpList,
                                                  String mStrSubRoute, int mToCityID, String mToCityName, int totalPassengers,
                                                  double totalSeaterAmount, int totalSeater, double totalSemiSleeperAmount,
                                                  int totalSemiSleeper, double totalSleeperAmount, int totalSleeper,
                                                  String mAgeList1, int mArrangementID1, String mArrangementname1, double dblBaseFare1, String mBaseFareList1,
                                                  int mBusType1, String mBustypename1, String mCitytime1, double totalDiscAmt1,
                                                  String mDiscountSeatDetails1, int mDroptimeID1, String mDropname1, String mDroptime1,
                                                  int mFromcityID1, String mFromcityname1, String mITSSeatStr1, int mIsIncludetax1,
                                                  String mJourneyDate1, String mMainRoute1, double dblOriginalAmount1, double dblPNRamount1,
                                                  String mPassengerlist1, int mPickupID1, String mPickupname1, String mPickuptime1,
                                                  String mRefnumber1, String mRoundupStr1, int mRouteID1, String mRoutetime1,
                                                  int mRoutetimeID1, double dblSTAXamount1, double dblSTaxRoundupAmount1, String strFareString1,
                                                  String mStrSeatGender1, String mStrseatList1, String mStrseatName1, double stxPer1,
                                                  String mSTaxListStr1, String strServicetaxPer1, String mStrTaxroundupList1,
                                                  String mStrsubRoute1, int mToCityID1, String mTocityname1, int totalpassengers1,
                                                  double totalseaterAmount1, int totalseater1, double totalSemisleeperAmount1,
                                                  int totalsemisleeper1, double totalSleeperAmount1, int totalsleeper1) {
        // The first 32 escapes cover the same values as in buildInsertOrderRequest. The 27 after
        // them cover the second entry's String parameters: five fewer, because the order-wide text
        // values have no second copy.
        mCouponCode = escapeXml(mCouponCode);
        strEmailId = escapeXml(strEmailId);
        strMobileNo = escapeXml(strMobileNo);
        strName = escapeXml(strName);
        strPhone = escapeXml(strPhone);
        strAgeList = escapeXml(strAgeList);
        mArrangementName = escapeXml(mArrangementName);
        mBaseFareList = escapeXml(mBaseFareList);
        mBustypeName = escapeXml(mBustypeName);
        mCityTime = escapeXml(mCityTime);
        mDiscountSeatDetail = escapeXml(mDiscountSeatDetail);
        mDropName = escapeXml(mDropName);
        mDropTime = escapeXml(mDropTime);
        mFromCityName = escapeXml(mFromCityName);
        mITSSeatStr = escapeXml(mITSSeatStr);
        mJourneyDate = escapeXml(mJourneyDate);
        mMainRoute = escapeXml(mMainRoute);
        mPassengerList = escapeXml(mPassengerList);
        mPickUpName = escapeXml(mPickUpName);
        mPickUpTime = escapeXml(mPickUpTime);
        mRefNumber = escapeXml(mRefNumber);
        mRoundUPStr = escapeXml(mRoundUPStr);
        mRouteTime = escapeXml(mRouteTime);
        strFareString = escapeXml(strFareString);
        mStrSeatGender = escapeXml(mStrSeatGender);
        mStrSeatList = escapeXml(mStrSeatList);
        mStrSeatName = escapeXml(mStrSeatName);
        mSTaxListStr = escapeXml(mSTaxListStr);
        strServiceTaxPer = escapeXml(strServiceTaxPer);
        mStrTaxRoundUpList = escapeXml(mStrTaxRoundUpList);
        mStrSubRoute = escapeXml(mStrSubRoute);
        mToCityName = escapeXml(mToCityName);
        // The second entry's values are escaped separately from the first, so the same text passed
        // to both sets comes out identical in both entries.
        mAgeList1 = escapeXml(mAgeList1);
        mArrangementname1 = escapeXml(mArrangementname1);
        mBaseFareList1 = escapeXml(mBaseFareList1);
        mBustypename1 = escapeXml(mBustypename1);
        mCitytime1 = escapeXml(mCitytime1);
        mDiscountSeatDetails1 = escapeXml(mDiscountSeatDetails1);
        mDropname1 = escapeXml(mDropname1);
        mDroptime1 = escapeXml(mDroptime1);
        mFromcityname1 = escapeXml(mFromcityname1);
        mITSSeatStr1 = escapeXml(mITSSeatStr1);
        mJourneyDate1 = escapeXml(mJourneyDate1);
        mMainRoute1 = escapeXml(mMainRoute1);
        mPassengerlist1 = escapeXml(mPassengerlist1);
        mPickupname1 = escapeXml(mPickupname1);
        mPickuptime1 = escapeXml(mPickuptime1);
        mRefnumber1 = escapeXml(mRefnumber1);
        mRoundupStr1 = escapeXml(mRoundupStr1);
        mRoutetime1 = escapeXml(mRoutetime1);
        strFareString1 = escapeXml(strFareString1);
        mStrSeatGender1 = escapeXml(mStrSeatGender1);
        mStrseatList1 = escapeXml(mStrseatList1);
        mStrseatName1 = escapeXml(mStrseatName1);
        mSTaxListStr1 = escapeXml(mSTaxListStr1);
        strServicetaxPer1 = escapeXml(strServicetaxPer1);
        mStrTaxroundupList1 = escapeXml(mStrTaxroundupList1);
        mStrsubRoute1 = escapeXml(mStrsubRoute1);
        mTocityname1 = escapeXml(mTocityname1);
        // Fixed values are spliced in as expressions such as + 0 + and + 0.0 +, which Java turns
        // into the text 0 and 0.0. These are the same characters buildInsertOrderRequest writes as
        // literals, so both requests carry identical fixed text. The entries are written in
        // parameter order with no sorting: the leading set is the first PROP_REG_OrderDetails in
        // the document and the 1 set the second.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:Insert_Order>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaOrderMaster>" +
                "<ns:CouponCode>" + mCouponCode + "</ns:CouponCode>" +
                "<ns:CouponID>" + mCouponID + "</ns:CouponID>" +
                "<ns:EmailID>" + strEmailId + "</ns:EmailID>" +
                "<ns:IsCardBooking>" + 0 + "</ns:IsCardBooking>" +
                "<ns:IsMobileSite>" + 2 + "</ns:IsMobileSite>" +
                "<ns:IsPhoneConfirm>" + 0 + "</ns:IsPhoneConfirm>" +
                "<ns:MobileNo>" + strMobileNo + "</ns:MobileNo>" +
                "<ns:Name>" + strName + "</ns:Name>" +
                "<ns:OrderAmount>" + totalOrderAmt + "</ns:OrderAmount>" +
                "<ns:OrderDiscount>" + disPerOrderAmt + "</ns:OrderDiscount>" +
                "<ns:OrderIsB2CPhone>" + 0 + "</ns:OrderIsB2CPhone>" +
                "<ns:Phone>" + strPhone + "</ns:Phone>" +
                "<ns:Remarks>" + "" + "</ns:Remarks>" +
                "<ns:Surcharges>" + 0.0 + "</ns:Surcharges>" +
                "</tem:ParaOrderMaster>" +
                "<tem:ParaOrderDetails>" +
                "<ns:PROP_REG_OrderDetails>" +
                "<ns:AgeList>" + strAgeList + "</ns:AgeList>" +
                "<ns:ArrangementID>" + mArrangementID + "</ns:ArrangementID>" +
                "<ns:ArrangementName>" + mArrangementName + "</ns:ArrangementName>" +
                "<ns:BaseFare>" + dblBaseFare + "</ns:BaseFare>" +
                "<ns:BaseFareList>" + mBaseFareList + "</ns:BaseFareList>" +
                "<ns:BusType>" + mBusType + "</ns:BusType>" +
                "<ns:BusTypeName>" + mBustypeName + "</ns:BusTypeName>" +
                "<ns:CityTime>" + mCityTime + "</ns:CityTime>" +
                "<ns:CompanyID>" + 419 + "</ns:CompanyID>" +
                "<ns:DiscPerAmount>" + totalDisAmt + "</ns:DiscPerAmount>" +
                "<ns:DiscountSeatDetails>" + mDiscountSeatDetail + "</ns:DiscountSeatDetails>" +
                "<ns:DropID>" + mDropID + "</ns:DropID>" +
                "<ns:DropName>" + mDropName + "</ns:DropName>" +
                "<ns:DropTime>" + mDropTime + "</ns:DropTime>" +
                "<ns:FromCityId>" + mFromCityID + "</ns:FromCityId>" +
                "<ns:FromCityName>" + mFromCityName + "</ns:FromCityName>" +
                "<ns:ITS_SeatString>" + mITSSeatStr + "</ns:ITS_SeatString>" +
                "<ns:IsIncludeTax>" + mIsIncludeTax + "</ns:IsIncludeTax>" +
                "<ns:JourneyDate>" + mJourneyDate + "</ns:JourneyDate>" +
                "<ns:MainRouteName>" + mMainRoute + "</ns:MainRouteName>" +
                "<ns:OriginalAmount>" + dblOriginalAmount + "</ns:OriginalAmount>" +
                "<ns:PNRAmount>" + dblPNRAmount + "</ns:PNRAmount>" +
                "<ns:Passengerlist>" + mPassengerList + "</ns:Passengerlist>" +
                "<ns:PickUpID>" + mPickupID + "</ns:PickUpID>" +
                "<ns:PickupName>" + mPickUpName + "</ns:PickupName>" +
                "<ns:PickupTime>" + mPickUpTime + "</ns:PickupTime>" +
                "<ns:ReferenceNumber>" + mRefNumber + "</ns:ReferenceNumber>" +
                "<ns:Remarks>" + "" + "</ns:Remarks>" +
                "<ns:RoundUpList>" + mRoundUPStr + "</ns:RoundUpList>" +
                "<ns:RouteId>" + mRouteID + "</ns:RouteId>" +
                "<ns:RouteTime>" + mRouteTime + "</ns:RouteTime>" +
                "<ns:RouteTimeId>" + mRouteTimeID + "</ns:RouteTimeId>" +
                "<ns:STax>" + dblSTAXAmount + "</ns:STax>" +
                "<ns:STaxRoundUp>" + dblSTAXRoundUpAmount + "</ns:STaxRoundUp>" +
                "<ns:SeatFares>" + strFareString + "</ns:SeatFares>" +
                "<ns:SeatGenders>" + mStrSeatGender + "</ns:SeatGenders>" +
                "<ns:SeatList>" + mStrSeatList + "</ns:SeatList>" +
                "<ns:SeatNames>" + mStrSeatName + "</ns:SeatNames>" +
                "<ns:ServiceTax>" + stxPer + "</ns:ServiceTax>" +
                "<ns:ServiceTaxList>" + mSTaxListStr + "</ns:ServiceTaxList>" +
                "<ns:ServiceTaxPer>" + strServiceTaxPer + "</ns:ServiceTaxPer>" +
                "<ns:ServiceTaxRoundUP>" + mStrTaxRoundUpList + "</ns:ServiceTaxRoundUP>" +
                "<ns:SubRoute>" + mStrSubRoute + "</ns:SubRoute>" +
                "<ns:Surcharges>" + 0.0 + "</ns:Surcharges>" +
                "<ns:ToCityId>" + mToCityID + "</ns:ToCityId>" +
                "<ns:ToCityName>" + mToCityName + "</ns:ToCityName>" +
                "<ns:TotalPax>" + totalPassengers + "</ns:TotalPax>" +
                "<ns:TotalSeaterAmt>" + totalSeaterAmount + "</ns:TotalSeaterAmt>" +
                "<ns:TotalSeaters>" + totalSeater + "</ns:TotalSeaters>" +
                "<ns:TotalSemiSleeperAmt>" + totalSemiSleeperAmount + "</ns:TotalSemiSleeperAmt>" +
                "<ns:TotalSemiSleepers>" + totalSemiSleeper + "</ns:TotalSemiSleepers>" +
                "<ns:TotalSleeperAmt>" + totalSleeperAmount + "</ns:TotalSleeperAmt>" +
                "<ns:TotalSleepers>" + totalSleeper + "</ns:TotalSleepers>" +
                "</ns:PROP_REG_OrderDetails>" +
                "<ns:PROP_REG_OrderDetails>" +
                "<ns:AgeList>" + mAgeList1 + "</ns:AgeList>" +
                "<ns:ArrangementID>" + mArrangementID1 + "</ns:ArrangementID>" +
                "<ns:ArrangementName>" + mArrangementname1 + "</ns:ArrangementName>" +
                "<ns:BaseFare>" + dblBaseFare1 + "</ns:BaseFare>" +
                "<ns:BaseFareList>" + mBaseFareList1 + "</ns:BaseFareList>" +
                "<ns:BusType>" + mBusType1 + "</ns:BusType>" +
                "<ns:BusTypeName>" + mBustypename1 + "</ns:BusTypeName>" +
                "<ns:CityTime>" + mCitytime1 + "</ns:CityTime>" +
                "<ns:CompanyID>" + 419 + "</ns:CompanyID>" +
                "<ns:DiscPerAmount>" + totalDiscAmt1 + "</ns:DiscPerAmount>" +
                "<ns:DiscountSeatDetails>" + mDiscountSeatDetails1 + "</ns:DiscountSeatDetails>" +
                "<ns:DropID>" + mDroptimeID1 + "</ns:DropID>" +
                "<ns:DropName>" + mDropname1 + "</ns:DropName>" +
                "<ns:DropTime>" + mDroptime1 + "</ns:DropTime>" +
                "<ns:FromCityId>" + mFromcityID1 + "</ns:FromCityId>" +
                "<ns:FromCityName>" + mFromcityname1 + "</ns:FromCityName>" +
                "<ns:ITS_SeatString>" + mITSSeatStr1 + "</ns:ITS_SeatString>" +
                "<ns:IsIncludeTax>" + mIsIncludetax1 + "</ns:IsIncludeTax>" +
                "<ns:JourneyDate>" + mJourneyDate1 + "</ns:JourneyDate>" +
                "<ns:MainRouteName>" + mMainRoute1 + "</ns:MainRouteName>" +
                "<ns:OriginalAmount>" + dblOriginalAmount1 + "</ns:OriginalAmount>" +
                "<ns:PNRAmount>" + dblPNRamount1 + "</ns:PNRAmount>" +
                "<ns:Passengerlist>" + mPassengerlist1 + "</ns:Passengerlist>" +
                "<ns:PickUpID>" + mPickupID1 + "</ns:PickUpID>" +
                "<ns:PickupName>" + mPickupname1 + "</ns:PickupName>" +
                "<ns:PickupTime>" + mPickuptime1 + "</ns:PickupTime>" +
                "<ns:ReferenceNumber>" + mRefnumber1 + "</ns:ReferenceNumber>" +
                "<ns:Remarks>" + "" + "</ns:Remarks>" +
                "<ns:RoundUpList>" + mRoundupStr1 + "</ns:RoundUpList>" +
                "<ns:RouteId>" + mRouteID1 + "</ns:RouteId>" +
                "<ns:RouteTime>" + mRoutetime1 + "</ns:RouteTime>" +
                "<ns:RouteTimeId>" + mRoutetimeID1 + "</ns:RouteTimeId>" +
                "<ns:STax>" + dblSTAXamount1 + "</ns:STax>" +
                "<ns:STaxRoundUp>" + dblSTaxRoundupAmount1 + "</ns:STaxRoundUp>" +
                "<ns:SeatFares>" + strFareString1 + "</ns:SeatFares>" +
                "<ns:SeatGenders>" + mStrSeatGender1 + "</ns:SeatGenders>" +
                "<ns:SeatList>" + mStrseatList1 + "</ns:SeatList>" +
                "<ns:SeatNames>" + mStrseatName1 + "</ns:SeatNames>" +
                "<ns:ServiceTax>" + stxPer1 + "</ns:ServiceTax>" +
                "<ns:ServiceTaxList>" + mSTaxListStr1 + "</ns:ServiceTaxList>" +
                "<ns:ServiceTaxPer>" + strServicetaxPer1 + "</ns:ServiceTaxPer>" +
                "<ns:ServiceTaxRoundUP>" + mStrTaxroundupList1 + "</ns:ServiceTaxRoundUP>" +
                "<ns:SubRoute>" + mStrsubRoute1 + "</ns:SubRoute>" +
                "<ns:Surcharges>" + 0.0 + "</ns:Surcharges>" +
                "<ns:ToCityId>" + mToCityID1 + "</ns:ToCityId>" +
                "<ns:ToCityName>" + mTocityname1 + "</ns:ToCityName>" +
                "<ns:TotalPax>" + totalpassengers1 + "</ns:TotalPax>" +
                "<ns:TotalSeaterAmt>" + totalseaterAmount1 + "</ns:TotalSeaterAmt>" +
                "<ns:TotalSeaters>" + totalseater1 + "</ns:TotalSeaters>" +
                "<ns:TotalSemiSleeperAmt>" + totalSemisleeperAmount1 + "</ns:TotalSemiSleeperAmt>" +
                "<ns:TotalSemiSleepers>" + totalsemisleeper1 + "</ns:TotalSemiSleepers>" +
                "<ns:TotalSleeperAmt>" + totalSleeperAmount1 + "</ns:TotalSleeperAmt>" +
                "<ns:TotalSleepers>" + totalsleeper1 + "</ns:TotalSleepers>" +
                "</ns:PROP_REG_OrderDetails>" +
                "</tem:ParaOrderDetails>" +
                "</tem:Insert_Order>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }


    /**
     * Requests partial-cancellation details for one seat, as a single
     * PROP_REG_PartialCancellationDetails inside ParaCancellationDetails. The parameters list the
     * seat before the PNR, but the elements are written PNRNo then SeatNo in ordinal order. Both
     * are Strings, so a call that swaps them still compiles and sends the seat as the PNR.
     */
    public String buildPartialCancellationRequest(int userId, String strEmail, int mFromCityId, String strJDate, String mSeatNo, String strPnrno, int mToCityId) {
        // Four text values are escaped; the two city IDs are ints and need none.
        strEmail = escapeXml(strEmail);
        strJDate = escapeXml(strJDate);
        // The seat number is text, so labels such as 12A pass through, and only the five markup
        // characters are changed.
        mSeatNo = escapeXml(mSeatNo);
        strPnrno = escapeXml(strPnrno);
        // The operation element is PartialCancellationDetails, and its wrapper is
        // ParaCancellationDetails. That is the same wrapper name the full-cancellation request
        // uses, but here it holds a PROP_REG entry instead of direct members.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:PartialCancellationDetails>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaCancellationDetails>" +
                "<ns:PROP_REG_PartialCancellationDetails>" +
                "<ns:EmailID>" + strEmail + "</ns:EmailID>" +
                "<ns:FromCityID>" + mFromCityId + "</ns:FromCityID>" +
                "<ns:JourneyDate>" + strJDate + "</ns:JourneyDate>" +
                "<ns:PNRNo>" + strPnrno + "</ns:PNRNo>" +
                "<ns:SeatNo>" + mSeatNo + "</ns:SeatNo>" +
                "<ns:ToCityID>" + mToCityId + "</ns:ToCityID>" +
                "</ns:PROP_REG_PartialCancellationDetails>" +
                "</tem:ParaCancellationDetails>" +
                "</tem:PartialCancellationDetails>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Sends the same operation as buildPartialCancellationRequest, but with two
     * PROP_REG_PartialCancellationDetails entries: the unsuffixed set first and the set ending in
     * 1 second. Each entry carries its own email, date, PNR and city IDs, so nothing here forces
     * the two entries to share a booking. The server receives whatever pair the caller passes.
     */
    public String buildMultiPartialCancellationRequest(int userId, String strEmail, int mFromCityId, String strJDate, String mSeatNo, String strPnrno, int mToCityId,
                                                       String strEmail1, int mFromCityId1, String strJDate1, String mSeatNo1, String strPnrno1, int mToCityId1) {
        // Eight escapes, four per entry, each argument escaped once before the concatenation
        // below.
        strEmail = escapeXml(strEmail);
        strJDate = escapeXml(strJDate);
        mSeatNo = escapeXml(mSeatNo);
        strPnrno = escapeXml(strPnrno);
        strEmail1 = escapeXml(strEmail1);
        strJDate1 = escapeXml(strJDate1);
        mSeatNo1 = escapeXml(mSeatNo1);
        strPnrno1 = escapeXml(strPnrno1);

        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:PartialCancellationDetails>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaCancellationDetails>" +
                "<ns:PROP_REG_PartialCancellationDetails>" +
                "<ns:EmailID>" + strEmail + "</ns:EmailID>" +
                "<ns:FromCityID>" + mFromCityId + "</ns:FromCityID>" +
                "<ns:JourneyDate>" + strJDate + "</ns:JourneyDate>" +
                "<ns:PNRNo>" + strPnrno + "</ns:PNRNo>" +
                "<ns:SeatNo>" + mSeatNo + "</ns:SeatNo>" +
                "<ns:ToCityID>" + mToCityId + "</ns:ToCityID>" +
                "</ns:PROP_REG_PartialCancellationDetails>" +
                "<ns:PROP_REG_PartialCancellationDetails>" +
                "<ns:EmailID>" + strEmail1 + "</ns:EmailID>" +
                "<ns:FromCityID>" + mFromCityId1 + "</ns:FromCityID>" +
                "<ns:JourneyDate>" + strJDate1 + "</ns:JourneyDate>" +
                "<ns:PNRNo>" + strPnrno1 + "</ns:PNRNo>" +
                "<ns:SeatNo>" + mSeatNo1 + "</ns:SeatNo>" +
                "<ns:ToCityID>" + mToCityId1 + "</ns:ToCityID>" +
                "</ns:PROP_REG_PartialCancellationDetails>" +
                "</tem:ParaCancellationDetails>" +
                "</tem:PartialCancellationDetails>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * The email and password are escaped before insertion, so a password with markup characters
     * arrives intact instead of breaking the document. For example, "a<b&c" is written as
     * "a&lt;b&amp;c", and a conforming parser reads it back as a<b&c.
     */
    public String buildMyBookingLoginRequest(int userId, String strEmailId, String strPassword) {
        strEmailId = escapeXml(strEmailId);
        strPassword = escapeXml(strPassword);
        // The login pair goes into ParaMyBookingLogin as EmailID then Password.
        // buildMyBookingsRequest sends the same two values under Fetch_MyBookings in a lowercase
        // paraMyBookings, so the two builders are not interchangeable.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:MyBookingLogin>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaMyBookingLogin>" +
                "<ns:EmailID>" + strEmailId + "</ns:EmailID>" +
                "<ns:Password>" + strPassword + "</ns:Password>" +
                "</tem:ParaMyBookingLogin>" +
                "</tem:MyBookingLogin>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * One coupon request covers an onward leg and an optional return leg. Arguments ending in _GR
     * fill the *_Return elements. totalAmount, totalAmount_GR and the two tax percentages are
     * doubles and go through Double.toString. ApplicationType is fixed at 4. AndroidID reuses
     * CipherUtil.deviceId, the same value that ParaComman sends as DeviceID.
     */
    public String buildApplyDiscountCouponRequest(int userId, String strCouponCode, String strEmailId, int mIsIncludeTax, int mIsIncludeTax_GR, int mJourneyType,
                                                  String strMobile, int mSeatTotal, double totalAmount, String strReference, String strReference_GR, String strRegMobile,
                                                  int mSeatTotal_GR, double totalAmount_GR, String strRouteDetails, String strRouteDetails_GR, String strSeatDetails, String strSeatDetails_GR,
                                                  double mSTaxPer, double mSTaxPer_GR, String strTaxRoundUp, String strTaxRoundUp_GR) {
        // Twelve escapes, one per String parameter. The ints and doubles are written as Java
        // prints them, so a tax percentage of 5 arrives as 5.0.
        strCouponCode = escapeXml(strCouponCode);
        strEmailId = escapeXml(strEmailId);
        strMobile = escapeXml(strMobile);
        strReference = escapeXml(strReference);
        strReference_GR = escapeXml(strReference_GR);
        strRegMobile = escapeXml(strRegMobile);
        strRouteDetails = escapeXml(strRouteDetails);
        strRouteDetails_GR = escapeXml(strRouteDetails_GR);
        strSeatDetails = escapeXml(strSeatDetails);
        strSeatDetails_GR = escapeXml(strSeatDetails_GR);
        strTaxRoundUp = escapeXml(strTaxRoundUp);
        strTaxRoundUp_GR = escapeXml(strTaxRoundUp_GR);
        // ParaDiscountCouponsCode children are in ordinal order, each *_Return element straight
        // after its onward partner. The exceptions are the seat totals and amounts, which are
        // named OnwardSeatTotal and ReturnSeatTotal and so sort apart. The signature requires
        // every return argument, so when there is no return leg the caller still passes values; 0
        // and null would be written as 0, 0.0 and the text null.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:ApplyDiscountCoupon>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaDiscountCouponsCode>" +
                "<ns:AndroidID>" + CipherUtil.deviceId + "</ns:AndroidID>" +
                "<ns:ApplicationType>4</ns:ApplicationType>" +
                "<ns:CouponCode>" + strCouponCode + "</ns:CouponCode>" +
                "<ns:EmailID>" + strEmailId + "</ns:EmailID>" +
                "<ns:IsIncludeTax>" + mIsIncludeTax + "</ns:IsIncludeTax>" +
                "<ns:IsIncludeTax_Return>" + mIsIncludeTax_GR + "</ns:IsIncludeTax_Return>" +
                "<ns:JourneyType>" + mJourneyType + "</ns:JourneyType>" +
                "<ns:MobileNo>" + strMobile + "</ns:MobileNo>" +
                "<ns:OnwardSeatTotal>" + mSeatTotal + "</ns:OnwardSeatTotal>" +
                "<ns:OnwardTotalAmount>" + totalAmount + "</ns:OnwardTotalAmount>" +
                "<ns:ReferenceNumber>" + strReference + "</ns:ReferenceNumber>" +
                "<ns:ReferenceNumber_Return>" + strReference_GR + "</ns:ReferenceNumber_Return>" +
                "<ns:RegisterMobileNo>" + strRegMobile + "</ns:RegisterMobileNo>" +
                "<ns:ReturnSeatTotal>" + mSeatTotal_GR + "</ns:ReturnSeatTotal>" +
                "<ns:ReturnTotalAmount>" + totalAmount_GR + "</ns:ReturnTotalAmount>" +
                "<ns:RouteDetails>" + strRouteDetails + "</ns:RouteDetails>" +
                "<ns:RouteDetails_Return>" + strRouteDetails_GR + "</ns:RouteDetails_Return>" +
                "<ns:SeatDetails>" + strSeatDetails + "</ns:SeatDetails>" +
                "<ns:SeatDetails_Return>" + strSeatDetails_GR + "</ns:SeatDetails_Return>" +
                "<ns:ServiceTaxPer>" + mSTaxPer + "</ns:ServiceTaxPer>" +
                "<ns:ServiceTaxPer_Return>" + mSTaxPer_GR + "</ns:ServiceTaxPer_Return>" +
                "<ns:ServiceTaxRoundUP>" + strTaxRoundUp + "</ns:ServiceTaxRoundUP>" +
                "<ns:ServiceTaxRoundUP_Return>" + strTaxRoundUp_GR + "</ns:ServiceTaxRoundUP_Return>" +
                "</tem:ParaDiscountCouponsCode>" +
                "</tem:ApplyDiscountCoupon>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Sends an email, a mobile number and a verification code inside ParaVerifyVerificationCode,
     * in ordinal order. The code is a String, so leading zeros survive: 004512 goes out as 004512,
     * which an int parameter would have turned into 4512.
     */
    public String buildVerifyCodeRequest(int userId, String strEmail, String strMobile, String strVerification) {
        // All three parameters besides userId are text and are escaped here before use.
        strEmail = escapeXml(strEmail);
        strMobile = escapeXml(strMobile);
        strVerification = escapeXml(strVerification);
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:ApplicationVerifyVerificationCode>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaVerifyVerificationCode>" +
                "<ns:EmailID>" + strEmail + "</ns:EmailID>" +
                "<ns:MobileNo>" + strMobile + "</ns:MobileNo>" +
                "<ns:VerificationCode>" + strVerification + "</ns:VerificationCode>" +
                "</tem:ParaVerifyVerificationCode>" +
                "</tem:ApplicationVerifyVerificationCode>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Sends feedback text with the sender's email, mobile and name; the subject and type are int
     * codes written in decimal. strUserName feeds Name and strFeedback feeds Observation. The
     * wrapper element is paraFeedback with a lowercase p, and XML names are case-sensitive, so
     * writing ParaFeedback would send a differently named element.
     */
    public String buildFeedbackRequest(int userId, String strEmail, String strMobile, String strUserName,
                                       String strFeedback, int mSubjectID, int mTypeID) {
        // Free text such as Tom's <bus> is written as Tom&apos;s &lt;bus&gt;, and a parser gives
        // the server the original characters back.
        strEmail = escapeXml(strEmail);
        strMobile = escapeXml(strMobile);
        strUserName = escapeXml(strUserName);
        strFeedback = escapeXml(strFeedback);
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:Send_Feedback>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:paraFeedback>" +
                "<ns:EmailID>" + strEmail + "</ns:EmailID>" +
                "<ns:MobileNo>" + strMobile + "</ns:MobileNo>" +
                "<ns:Name>" + strUserName + "</ns:Name>" +
                "<ns:Observation>" + strFeedback + "</ns:Observation>" +
                "<ns:Subject>" + mSubjectID + "</ns:Subject>" +
                "<ns:Type>" + mTypeID + "</ns:Type>" +
                "</tem:paraFeedback>" +
                "</tem:Send_Feedback>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Sends a new account's email, gender, mobile, name, password and phone in ParaRegistration,
     * in ordinal order. Gender is a free String written as given; nothing here restricts it to
     * particular values. strUserName feeds Name.
     */
    public String buildRegistrationRequest(int userId, String strEmail, String strGender, String strMobile,
                                           String strUserName, String strPassword, String strPhone) {
        // All six parameters besides userId are text and are escaped once each. A password such as
        // p&ss is written as p&amp;ss, and the parser reads it back as p&ss.
        strEmail = escapeXml(strEmail);
        strGender = escapeXml(strGender);
        strMobile = escapeXml(strMobile);
        strUserName = escapeXml(strUserName);
        strPassword = escapeXml(strPassword);
        strPhone = escapeXml(strPhone);
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:ApplicationRegistration>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaRegistration>" +
                "<ns:EmailID>" + strEmail + "</ns:EmailID>" +
                "<ns:Gender>" + strGender + "</ns:Gender>" +
                "<ns:MobileNo>" + strMobile + "</ns:MobileNo>" +
                "<ns:Name>" + strUserName + "</ns:Name>" +
                "<ns:Password>" + strPassword + "</ns:Password>" +
                "<ns:Phone>" + strPhone + "</ns:Phone>" +
                "</tem:ParaRegistration>" +
                "</tem:ApplicationRegistration>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Sends BlockSeatV2 for a route reference with passenger names, seat names, contact details,
     * pickup ID, amount and passenger count. As in the route search, the values are direct tem
     * children of the operation after ParaComman. Their order, ReferenceNumber, PassengerName,
     * SeatNames, Email, Phone, PickupID, PayableAmount, TotalPassengers, is not alphabetical.
     * mMobileno feeds Phone, and totalAmount feeds PayableAmount as a double, so 750 goes out as
     * 750.0.
     */
    public String buildBlockSeatRequest(int userId, String mReferenceNo, String mPassengersName, String mAgeList,
                                        String mSeatname, String mEmailId, String mMobileno, int mPickupId, double totalAmount, int totalPassenger) {
        // The reference, passenger names, seat names, email and mobile are escaped; the pickup ID,
        // amount and passenger count are numbers.
        mReferenceNo = escapeXml(mReferenceNo);
        mPassengersName = escapeXml(mPassengersName);
        mSeatname = escapeXml(mSeatname);
        mEmailId = escapeXml(mEmailId);
        mMobileno = escapeXml(mMobileno);
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:BlockSeatV2>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ReferenceNumber>" + mReferenceNo + "</tem:ReferenceNumber>" +
                "<tem:PassengerName>" + mPassengersName + "</tem:PassengerName>" +
                "<tem:SeatNames>" + mSeatname + "</tem:SeatNames>" +
                "<tem:Email>" + mEmailId + "</tem:Email>" +
                "<tem:Phone>" + mMobileno + "</tem:Phone>" +
                "<tem:PickupID>" + mPickupId + "</tem:PickupID>" +
                "<tem:PayableAmount>" + totalAmount + "</tem:PayableAmount>" +
                "<tem:TotalPassengers>" + totalPassenger + "</tem:TotalPassengers>" +
                "</tem:BlockSeatV2>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Asks for a default coupon, sending contact details, the onward journey date and reference,
     * and a return date and reference. AppType 4 and CompanyID 419 are literals, and mTripType is
     * an int sent in decimal. The return fields here carry a Return_ prefix rather than the
     * _Return suffix used by ApplyDiscountCoupon, so element names cannot be copied between the
     * two.
     */
    public String buildDefaultDiscountCouponRequest(int userId, String strEmailId, String strJDate, String strMobile,
                                                    String mCustName, String strOReferenceNo, String strRJDate, String strRReferenceNo, int mTripType) {
        // Seven text parameters are escaped; a null return date or reference is written as the
        // text null.
        strEmailId = escapeXml(strEmailId);
        strJDate = escapeXml(strJDate);
        strMobile = escapeXml(strMobile);
        mCustName = escapeXml(mCustName);
        strOReferenceNo = escapeXml(strOReferenceNo);
        strRJDate = escapeXml(strRJDate);
        strRReferenceNo = escapeXml(strRReferenceNo);
        // ParaDefaultCouponDetails children are in ordinal order, from AppType through TripType.
        // The two Return_ elements sort after ReferenceNumber because Ret follows Ref.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:FetchDefaultDiscountCoupon>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaDefaultCouponDetails>" +
                "<ns:AppType>4</ns:AppType>" +
                "<ns:CompanyID>419</ns:CompanyID>" +
                "<ns:EmailID>" + strEmailId + "</ns:EmailID>" +
                "<ns:JourneyDate>" + strJDate + "</ns:JourneyDate>" +
                "<ns:MobileNo>" + strMobile + "</ns:MobileNo>" +
                "<ns:Name>" + mCustName + "</ns:Name>" +
                "<ns:ReferenceNumber>" + strOReferenceNo + "</ns:ReferenceNumber>" +
                "<ns:Return_JourneyDate>" + strRJDate + "</ns:Return_JourneyDate>" +
                "<ns:Return_ReferenceNumber>" + strRReferenceNo + "</ns:Return_ReferenceNumber>" +
                "<ns:TripType>" + mTripType + "</ns:TripType>" +
                "</tem:ParaDefaultCouponDetails>" +
                "</tem:FetchDefaultDiscountCoupon>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }


    /**
     * Sends PartialConfirmCancellation for two seats, each as a
     * PROP_REG_PartialConfirmCancellation inside ParaConfirmCancellation: the unsuffixed set first
     * and the 1 set second. Every value besides userId is a String, IDs and refund included, so
     * nothing is reformatted; a refund of 120.50 goes out as 120.50, where a double would print
     * 120.5. buildSinglePartialConfirmCancellationRequest sends the same operation with one entry.
     */
    public String buildPartialConfirmCancellationRequest(int userId, String strOrderDetailsId, String strOrderId, String strOrderNo, String strRefundAmount, String mSeatNo, String strPnrNo,
                                                         String strOrderDetailsId1, String strOrderId1, String strOrderNo1, String strRefundAmount1, String mSeatNo1, String strPnrNo1) {
        // Twelve escapes, six per entry, one for each String parameter.
        strOrderDetailsId = escapeXml(strOrderDetailsId);
        strOrderId = escapeXml(strOrderId);
        strOrderNo = escapeXml(strOrderNo);
        strRefundAmount = escapeXml(strRefundAmount);
        mSeatNo = escapeXml(mSeatNo);
        strPnrNo = escapeXml(strPnrNo);
        strOrderDetailsId1 = escapeXml(strOrderDetailsId1);
        strOrderId1 = escapeXml(strOrderId1);
        strOrderNo1 = escapeXml(strOrderNo1);
        strRefundAmount1 = escapeXml(strRefundAmount1);
        mSeatNo1 = escapeXml(mSeatNo1);
        strPnrNo1 = escapeXml(strPnrNo1);
        // Within each entry the elements are in ordinal order: OrderDetailsID, OrderID, OrderNo,
        // PNRNo, RefundAmount, SeatNo. This differs from the parameter order, where the PNR is the
        // last value of each set but is written fourth.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:PartialConfirmCancellation>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaConfirmCancellation>" +
                "<ns:PROP_REG_PartialConfirmCancellation>" +
                "<ns:OrderDetailsID>" + strOrderDetailsId + "</ns:OrderDetailsID>" +
                "<ns:OrderID>" + strOrderId + "</ns:OrderID>" +
                "<ns:OrderNo>" + strOrderNo + "</ns:OrderNo>" +
                "<ns:PNRNo>" + strPnrNo + "</ns:PNRNo>" +
                "<ns:RefundAmount>" + strRefundAmount + "</ns:RefundAmount>" +
                "<ns:SeatNo>" + mSeatNo + "</ns:SeatNo>" +
                "</ns:PROP_REG_PartialConfirmCancellation>" +
                "<ns:PROP_REG_PartialConfirmCancellation>" +
                "<ns:OrderDetailsID>" + strOrderDetailsId1 + "</ns:OrderDetailsID>" +
                "<ns:OrderID>" + strOrderId1 + "</ns:OrderID>" +
                "<ns:OrderNo>" + strOrderNo1 + "</ns:OrderNo>" +
                "<ns:PNRNo>" + strPnrNo1 + "</ns:PNRNo>" +
                "<ns:RefundAmount>" + strRefundAmount1 + "</ns:RefundAmount>" +
                "<ns:SeatNo>" + mSeatNo1 + "</ns:SeatNo>" +
                "</ns:PROP_REG_PartialConfirmCancellation>" +
                "</tem:ParaConfirmCancellation>" +
                "</tem:PartialConfirmCancellation>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

    }

    /**
     * Wraps an already-built body in a soap envelope with an XML declaration and xsi, xsd and soap
     * prefix declarations, and no Header element. bodyContent is inserted unchanged and unescaped,
     * so the caller must supply well-formed XML whose text values are already escaped, as the five
     * builders below do. A null body is written as the text null. The operation element in the
     * body must declare its own namespace, since this envelope sets no default namespace.
     */
    public String wrapInSoapEnvelope(String bodyContent) {
        // The declaration names utf-8, but the method returns a Java String, not bytes, so whoever
        // sends it must encode it as UTF-8 for the declaration to hold.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>" +
                bodyContent +
                "</soap:Body>" +
                "</soap:Envelope>";
    }

    /**
     * Builds a B2C_ConfirmPassBooking body with three data blocks and then VerifyCall.
     * Order_x0020_Master holds customer and order fields, and paraCMaster holds the customer
     * fields alone. paraODetails holds one PROP_OrderDetailsV3 that repeats both sets and adds
     * route, seat, fare, card and tax details. _x0020_ is the usual XML-name escape for a space,
     * so the first block's name stands for a name containing a space. There is no ParaComman or
     * userId; the app version comes from mAppversionCode and mAppversionName, not CipherUtil.
     */
    public String buildConfirmPassBookingRequest(String strCardENo, int CouponID, String strCouponCode, double dblCouponRate, String strCouponType,
                                                 double dblOrderAmt, double dblOrderDiscount, String strOrderTxnType, int mIsB2CPhone, int mPNRNO, int mCompanyID,
                                                 int mFromCityID, String strFromCityName, int mToCityID, String strToCityName, String mRouteID, String mRouteTimeID,
                                                 String mArrangementID, String strArrangementName, String strRouteTime, String mTranNo, String strCityTime,
                                                 String strJourneyDate, String strPickupTime, String strMainRoute, String strSubRoute, String strPickupID, String mPickupName,
                                                 String strSeatStr, String strSeatName, String strSeatList, String strSeatGender, String strSeatFareList, int mBusType,
                                                 String strBusTypeName, double dblTotalPNRAmt, int intTotalPax, int intTotalSeater, int intTotalSleeper,
                                                 int intTotalSSleeper, int intTotalSeaterAmt, int intTotalSleeperAmt, int intTotalSSleeperAmt, String mOrderDate,
                                                 double dblOriginalAmount, double dblDiscPerAmount, String mTitle, String mCustName, String mCustEmail,
                                                 String mLastName, int mCustAge, String mCustMobile, String strCustPhone, double mSeatBaseFare,
                                                 double dblSeatServiceTax, String strCompanyName, String mCustRegisterMobile, String strSeatDetailStr,
                                                 String strRouteDetailStr, String mAndroidID, double mSTaxPer, String mDiscountParaStr,
                                                 String mBaseFareList, String mSTaxList, String strRoundupList, double dblSTaxWithoutRoundUpAmt,
                                                 double dblSTaxRoundUpAmt, String mSeatStringPara, int mAppversionCode, String mAppversionName,
                                                 String mCardNo, String mCardNoID, int mPrepaidCard, String mStrCardBaseFare, String mStrCardServiceTax,
                                                 String mStrCardTaxRoundUp, String mStrCardPayNetAmount, String mStrMsgResult, String mCustOTP,
                                                 String mStrOriginalAmount, String mStrPayAmount, String mStrCustDiscount) {
        // Text parameters are escaped once here, before the single concatenation below. Several
        // are written more than once, such as the customer name, email, mobile and phone in each
        // of the three blocks, and escaping in place keeps every copy identical.
        strCouponCode = escapeXml(strCouponCode);
        strCouponType = escapeXml(strCouponType);
        strOrderTxnType = escapeXml(strOrderTxnType);
        strFromCityName = escapeXml(strFromCityName);
        strToCityName = escapeXml(strToCityName);
        // Route, route-time and arrangement IDs are Strings in this method, though they are ints
        // in buildInsertOrderRequest. They are therefore escaped and sent verbatim, so a value
        // such as 0012 keeps its leading zeros.
        mRouteID = escapeXml(mRouteID);
        mRouteTimeID = escapeXml(mRouteTimeID);
        mArrangementID = escapeXml(mArrangementID);
        strArrangementName = escapeXml(strArrangementName);
        strRouteTime = escapeXml(strRouteTime);
        mTranNo = escapeXml(mTranNo);
        strCityTime = escapeXml(strCityTime);
        strJourneyDate = escapeXml(strJourneyDate);
        strPickupTime = escapeXml(strPickupTime);
        strMainRoute = escapeXml(strMainRoute);
        strSubRoute = escapeXml(strSubRoute);
        // The pickup ID is likewise a String here and is written into PickupID unchanged.
        strPickupID = escapeXml(strPickupID);
        mPickupName = escapeXml(mPickupName);
        strSeatStr = escapeXml(strSeatStr);
        strSeatName = escapeXml(strSeatName);
        strSeatList = escapeXml(strSeatList);
        strSeatGender = escapeXml(strSeatGender);
        strSeatFareList = escapeXml(strSeatFareList);
        strBusTypeName = escapeXml(strBusTypeName);
        // The order date is written verbatim into OrderDate; the method neither formats nor checks
        // it.
        mOrderDate = escapeXml(mOrderDate);
        mTitle = escapeXml(mTitle);
        mCustName = escapeXml(mCustName);
        mCustEmail = escapeXml(mCustEmail);
        mLastName = escapeXml(mLastName);
        mCustMobile = escapeXml(mCustMobile);
        strCustPhone = escapeXml(strCustPhone);
        strCompanyName = escapeXml(strCompanyName);
        mCustRegisterMobile = escapeXml(mCustRegisterMobile);
        strSeatDetailStr = escapeXml(strSeatDetailStr);
        strRouteDetailStr = escapeXml(strRouteDetailStr);
        // The Android ID comes from the caller here, whereas buildApplyDiscountCouponRequest reads
        // CipherUtil.deviceId, so the two are separate sources.
        mAndroidID = escapeXml(mAndroidID);
        mDiscountParaStr = escapeXml(mDiscountParaStr);
        mBaseFareList = escapeXml(mBaseFareList);
        mSTaxList = escapeXml(mSTaxList);
        strRoundupList = escapeXml(strRoundupList);
        mSeatStringPara = escapeXml(mSeatStringPara);
        // The version name is text and is escaped. It is written three times, once in the order
        // master and twice in the details entry, with the int mAppversionCode beside it each time.
        mAppversionName = escapeXml(mAppversionName);
        // The card number and card ID are each escaped once and written twice. They appear as
        // CustomerCardNo and CustomerCardID inside CardBookingDetails, and again as CardNo and
        // CardNoID at the end of the details entry.
        mCardNo = escapeXml(mCardNo);
        mCardNoID = escapeXml(mCardNoID);
        mStrCardBaseFare = escapeXml(mStrCardBaseFare);
        mStrCardServiceTax = escapeXml(mStrCardServiceTax);
        mStrCardTaxRoundUp = escapeXml(mStrCardTaxRoundUp);
        // The card net amount is written twice from this one escaped value, as NetAmount and as
        // CB_TotalNetAmount.
        mStrCardPayNetAmount = escapeXml(mStrCardPayNetAmount);
        mStrMsgResult = escapeXml(mStrMsgResult);
        // The OTP is a String, so a code with leading zeros such as 0042 is sent intact inside
        // CCM_OTP.
        mCustOTP = escapeXml(mCustOTP);
        // The card amounts arrive as Strings and are written verbatim, while dblOriginalAmount,
        // dblDiscPerAmount and the other doubles go through Double.toString. The two kinds of
        // amount can therefore differ in form, for example 99.90 against 99.9.
        mStrOriginalAmount = escapeXml(mStrOriginalAmount);
        mStrPayAmount = escapeXml(mStrPayAmount);
        mStrCustDiscount = escapeXml(mStrCustDiscount);

        // The body's default namespace comes from the namespace field on B2C_ConfirmPassBooking,
        // and every unprefixed child inherits it. The seater, sleeper and semi-sleeper amount
        // totals are ints here, so 300 goes out as 300, not the 300.0 the double totals in
        // buildInsertOrderRequest produce. mFromCityID and mToCityID are each written twice, as
        // FromCityId and ITS_FromCityID and their To counterparts. OrderStatus Pending and
        // CouponRateType Amount are literals, not arguments.
        return wrapInSoapEnvelope(
                "<B2C_ConfirmPassBooking xmlns=\"" + namespace + "\">" +
                        "<Order_x0020_Master>" +
                        "<CustId>" + 0 + "</CustId>" +
                        "<CustName>" + mCustName + "</CustName>" +
                        "<CustEmail>" + mCustEmail + "</CustEmail>" +
                        "<CustPassword>123</CustPassword>" +
                        "<CustAdd1></CustAdd1>" +
                        "<CustAdd2></CustAdd2>" +
                        "<CustAdd3></CustAdd3>" +
                        "<CustCity></CustCity>" +
                        "<CustState></CustState>" +
                        "<CustCountry></CustCountry>" +
                        "<CustMobile>" + mCustMobile + "</CustMobile>" +
                        "<CustPhone>" + strCustPhone + "</CustPhone>" +
                        "<CustDOB>1754-01-01</CustDOB>" +
                        "<CustStatus>0</CustStatus>" +
                        "<CustNewsletter>0</CustNewsletter>" +
                        "<CustSMS>0</CustSMS>" +
                        "<CustSourceRef></CustSourceRef>" +
                        "<OrderID>0</OrderID>" +
                        "<M_OrderID></M_OrderID>" +
                        "<OrderSenderIP>192.168.2.1</OrderSenderIP>" +
                        "<CouponID>" + CouponID + "</CouponID>" +
                        "<CouponCode>" + strCouponCode + " </CouponCode>" +
                        "<CouponRate>" + dblCouponRate + "</CouponRate>" +
                        "<CouponType>" + strCouponType + "</CouponType>" +
                        "<CouponRateType>Amount</CouponRateType>" +
                        "<CouponMinOrderAmount>0</CouponMinOrderAmount>" +
                        "<OrderAmount>" + dblOrderAmt + "</OrderAmount>" +
                        "<OrderDisount>" + dblOrderDiscount + "</OrderDisount>" +
                        "<OrderTxnType>" + strOrderTxnType + "</OrderTxnType>" +
                        "<OrderStatus>Pending</OrderStatus>" +
                        "<RefundStatus>0</RefundStatus>" +
                        "<RefundRef></RefundRef>" +
                        "<OrderIsB2CPhone>" + mIsB2CPhone + "</OrderIsB2CPhone>" +
                        "<Remarks></Remarks>" +
                        "<IsMobileSite>2</IsMobileSite>" +
                        "<AppVerCode>" + mAppversionCode + "</AppVerCode>" +
                        "<AppVerName>" + mAppversionName + "</AppVerName>" +
                        "</Order_x0020_Master>" +
                        "<paraCMaster>" +
                        "<CustId>" + 0 + "</CustId>" +
                        "<CustName>" + mCustName + "</CustName>" +
                        "<CustEmail>" + mCustEmail + "</CustEmail>" +
                        "<CustPassword>123</CustPassword>" +
                        "<CustAdd1></CustAdd1>" +
                        "<CustAdd2></CustAdd2>" +
                        "<CustAdd3></CustAdd3>" +
                        "<CustCity></CustCity>" +
                        "<CustState></CustState>" +
                        "<CustCountry></CustCountry>" +
                        "<CustMobile>" + mCustMobile + "</CustMobile>" +
                        "<CustPhone>" + strCustPhone + "</CustPhone>" +
                        "<CustDOB>1754-01-01</CustDOB>" +
                        "<CustStatus>0</CustStatus>" +
                        "<CustNewsletter>0</CustNewsletter>" +
                        "<CustSMS>0</CustSMS>" +
                        "<CustSourceRef></CustSourceRef>" +
                        "</paraCMaster>" +
                        "<paraODetails>" +
                        "<PROP_OrderDetailsV3>" +
                        "<CustId>" + 0 + "</CustId>" +
                        "<CustName>" + mCustName + "</CustName>" +
                        "<CustEmail>" + mCustEmail + "</CustEmail>" +
                        "<CustPassword>123</CustPassword>" +
                        "<CustAdd1></CustAdd1>" +
                        "<CustAdd2></CustAdd2>" +
                        "<CustAdd3></CustAdd3>" +
                        "<CustCity></CustCity>" +
                        "<CustState></CustState>" +
                        "<CustCountry></CustCountry>" +
                        "<CustMobile>" + mCustMobile + "</CustMobile>" +
                        "<CustPhone>" + strCustPhone + "</CustPhone>" +
                        "<CustDOB>1754-01-01</CustDOB>" +
                        "<CustStatus>0</CustStatus>" +
                        "<CustNewsletter>0</CustNewsletter>" +
                        "<CustSMS>0</CustSMS>" +
                        "<CustSourceRef></CustSourceRef>" +
                        "<OrderID>0</OrderID>" +
                        "<M_OrderID></M_OrderID>" +
                        "<OrderSenderIP>192.168.2.1</OrderSenderIP>" +
                        "<CouponID>" + CouponID + "</CouponID>" +
                        "<CouponCode>" + strCouponCode + " </CouponCode>" +
                        "<CouponRate>" + dblCouponRate + "</CouponRate>" +
                        "<CouponType>" + strCouponType + "</CouponType>" +
                        "<CouponRateType>Amount</CouponRateType>" +
                        "<CouponMinOrderAmount>0</CouponMinOrderAmount>" +
                        "<OrderAmount>" + dblOrderAmt + "</OrderAmount>" +
                        "<OrderDisount>" + dblOrderDiscount + "</OrderDisount>" +
                        "<OrderTxnType>" + strOrderTxnType + "</OrderTxnType>" +
                        "<OrderStatus>Pending</OrderStatus>" +
                        "<RefundStatus>0</RefundStatus>" +
                        "<RefundRef></RefundRef>" +
                        "<OrderIsB2CPhone>" + mIsB2CPhone + "</OrderIsB2CPhone>" +
                        "<Remarks></Remarks>" +
                        "<IsMobileSite>2</IsMobileSite>" +
                        "<AppVerCode>" + mAppversionCode + "</AppVerCode>" +
                        "<AppVerName>" + mAppversionName + "</AppVerName>" +
                        "<OrderDetailID>0</OrderDetailID>" +
                        "<PNRNo>" + mPNRNO + "</PNRNo>" +
                        "<CompanyID>" + mCompanyID + "</CompanyID>" +
                        "<CompanyID_SW>0</CompanyID_SW>" +
                        "<FromCityId>" + mFromCityID + "</FromCityId>" +
                        "<FromCityName>" + strFromCityName + "</FromCityName>" +
                        "<ToCityId>" + mToCityID + "</ToCityId>" +
                        "<ToCityName>" + strToCityName + "</ToCityName>" +
                        "<RouteId>" + mRouteID + "</RouteId>" +
                        "<RouteTimeId>" + mRouteTimeID + "</RouteTimeId>" +
                        "<ArrangementID>" + mArrangementID + "</ArrangementID>" +
                        "<ArrangementName>" + strArrangementName + "</ArrangementName>" +
                        "<RouteTime>" + strRouteTime + "</RouteTime>" +
                        "<ReferenceNumber>" + mTranNo + "</ReferenceNumber>" +
                        "<CityTime>" + strCityTime + "</CityTime>" +
                        "<JourneyDate>" + strJourneyDate + "</JourneyDate>" +
                        "<PickupTime>" + strPickupTime + "</PickupTime>" +
                        "<MainRouteName>" + strMainRoute + "</MainRouteName>" +
                        "<SubRoute>" + strSubRoute + "</SubRoute>" +
                        "<PickupID>" + strPickupID + "</PickupID>" +
                        "<PickupName>" + mPickupName + "</PickupName>" +
                        "<SeatNames>" + strSeatName + "</SeatNames>" +
                        "<SeatList>" + strSeatList + "</SeatList>" +
                        "<SeatGenders>" + strSeatGender + "</SeatGenders>" +
                        "<SeatFares>" + strSeatFareList + "</SeatFares>" +
                        "<BusType>" + mBusType + "</BusType>" +
                        "<BusTypeName>" + strBusTypeName + "</BusTypeName>" +
                        "<PNRAmount>" + dblTotalPNRAmt + "</PNRAmount>" +
                        "<TotalPax>" + intTotalPax + "</TotalPax>" +
                        "<TotalSeaters>" + intTotalSeater + "</TotalSeaters>" +
                        "<TotalSleepers>" + intTotalSleeper + "</TotalSleepers>" +
                        "<TotalSemiSleepers>" + intTotalSSleeper + "</TotalSemiSleepers>" +
                        "<TotalSeaterAmt>" + intTotalSeaterAmt + "</TotalSeaterAmt>" +
                        "<TotalSleeperAmt>" + intTotalSleeperAmt + "</TotalSleeperAmt>" +
                        "<TotalSemiSleeperAmt>" + intTotalSSleeperAmt + "</TotalSemiSleeperAmt>" +
                        "<DropID>0</DropID>" +
                        "<DropName></DropName>" +
                        "<DropTime></DropTime>" +
                        "<OrderDate>" + mOrderDate + "</OrderDate>" +
                        "<IsPackage>0</IsPackage>" +
                        "<PackageDays>0</PackageDays>" +
                        "<PackageDetails></PackageDetails>" +
                        "<RewardPoint>0</RewardPoint>" +
                        "<OriginalAmount>" + dblOriginalAmount + "</OriginalAmount>" +
                        "<DiscPerAmount>" + dblDiscPerAmount + "</DiscPerAmount>" +
                        "<BaseFare>" + mSeatBaseFare + "</BaseFare>" +
                        "<CardBookingDetails>" +
                        "<CustomerCardNo>" + mCardNo + "</CustomerCardNo>" +
                        "<CustomerCardID>" + mCardNoID + "</CustomerCardID>" +
                        "<NetAmount>" + mStrCardPayNetAmount + "</NetAmount>" +
                        "<DiscountRechrgeWise>" + mStrCustDiscount + "</DiscountRechrgeWise>" +
                        "<CardPayableAmount>" + mStrPayAmount + "</CardPayableAmount>" +
                        "<CardOriginalAmount>" + mStrOriginalAmount + "</CardOriginalAmount>" +
                        "<CCM_OTP>" + mCustOTP + "</CCM_OTP>" +
                        "<SMS_URL></SMS_URL>" +
                        "<StrMsg>" + mStrMsgResult + "</StrMsg>" +
                        "<CCM_IsPrepaidCard>" + mPrepaidCard + "</CCM_IsPrepaidCard>" +
                        "<CB_BaseFare>" + mStrCardBaseFare + "</CB_BaseFare>" +
                        "<CB_JM_ServiceTax>" + mStrCardServiceTax + "</CB_JM_ServiceTax>" +
                        "<CB_JM_RoundUP>" + mStrCardTaxRoundUp + "</CB_JM_RoundUP>" +
                        "<CB_TotalNetAmount>" + mStrCardPayNetAmount + "</CB_TotalNetAmount>" +
                        "</CardBookingDetails>" +
                        "<ServiceTax>" + dblSeatServiceTax + "</ServiceTax>" +
                        "<AppVerCode>" + mAppversionCode + "</AppVerCode>" +
                        "<AppVerName>" + mAppversionName + "</AppVerName>" +
                        "<RTX_ID>" + 0 + "</RTX_ID>" +
                        "<JDate></JDate>" +
                        "<Fare></Fare>" +
                        "<AcType></AcType>" +
                        "<RM_RouteNameDisplay></RM_RouteNameDisplay>" +
                        "<RT_BusCategoryID></RT_BusCategoryID>" +
                        "<VM_VendorID>" + 0 + "</VM_VendorID>" +
                        "<OM_OperatorID>0</OM_OperatorID>" +
                        "<VM_MaxBookSeat>" + 0 + "</VM_MaxBookSeat>" +
                        "<OperatorFare></OperatorFare>" +
                        "<RT_IsActive>" + 0 + "</RT_IsActive>" +
                        "<RouteCommission>" + 0 + "</RouteCommission>" +
                        "<OM_ACFareIncludeTax>" + 0 + "</OM_ACFareIncludeTax>" +
                        "<OM_ACServiceTax>" + 0 + "</OM_ACServiceTax>" +
                        "<OM_NonACFareIncludeTax>" + 0 + "</OM_NonACFareIncludeTax>" +
                        "<OM_NonACServiceTax>" + 0 + "</OM_NonACServiceTax>" +
                        "<isMainCompany>" + 0 + "</isMainCompany>" +
                        "<SCM_FromCityID>" + 0 + "</SCM_FromCityID>" +
                        "<SCM_ToCityID>" + 0 + "</SCM_ToCityID>" +
                        "<ITS_FromCityID>" + mFromCityID + "</ITS_FromCityID>" +
                        "<ITS_ToCityID>" + mToCityID + "</ITS_ToCityID>" +
                        "<SeatDetails>" + strSeatStr + "</SeatDetails>" +
                        "<HOLD_ReferenceNumber></HOLD_ReferenceNumber>" +
                        "<HOLD_Status></HOLD_Status>" +
                        "<HoldID></HoldID>" +
                        "<CompanyName>" + strCompanyName + "</CompanyName>" +
                        "<Title>" + mTitle + "</Title>" +
                        "<LastName>" + mLastName + "</LastName>" +
                        "<Age>" + mCustAge + "</Age>" +
                        "<TotalSeater_BaseFare>" + 0 + "</TotalSeater_BaseFare>" +
                        "<TotalSleeper_BaseFare>" + 0 + "</TotalSleeper_BaseFare>" +
                        "<CustRegMobile>" + mCustRegisterMobile + "</CustRegMobile>" +
                        "<SeatDetails_Discount>" + strSeatDetailStr + "</SeatDetails_Discount>" +
                        "<RouteDetails_Discount>" + strRouteDetailStr + "</RouteDetails_Discount>" +
                        "<AndroidID>" + mAndroidID + "</AndroidID>" +
                        "<STaxPer>" + mSTaxPer + "</STaxPer>" +
                        "<DiscountParaString>" + mDiscountParaStr + "</DiscountParaString>" +
                        "<BaseFareList>" + mBaseFareList + "</BaseFareList>" +
                        "<ServiceTaxList>" + mSTaxList + "</ServiceTaxList>" +
                        "<RoundUpList>" + strRoundupList + "</RoundUpList>" +
                        "<STaxWithOutRoundUpAmount>" + dblSTaxWithoutRoundUpAmt + "</STaxWithOutRoundUpAmount>" +
                        "<STaxRoundUpAmount>" + dblSTaxRoundUpAmt + "</STaxRoundUpAmount>" +
                        "<SeatStringPara>" + mSeatStringPara + "</SeatStringPara>" +
                        "<CardNo>" + mCardNo + "</CardNo>" +
                        "<CardNoID>" + mCardNoID + "</CardNoID>" +
                        "</PROP_OrderDetailsV3>" +
                        "</paraODetails>" +
                        "<VerifyCall>" + verifyCall + "</VerifyCall>" +
                        "</B2C_ConfirmPassBooking>");

    }

    // --- Card Resend OTP Request ---
    public String buildCardResendOtpRequest(String cardNo, String email, String phoneNo) {
        // Card number, email and phone are the only inputs, all text and escaped here; the request
        // carries no userId and no ParaComman.
        cardNo = escapeXml(cardNo);
        email = escapeXml(email);
        phoneNo = escapeXml(phoneNo);
        // The body uses unprefixed elements under the namespace field, with CompanyID as the
        // literal 419 and VerifyCall last. The element order, CompanyID, CardNo, Email, PhoneNo,
        // VerifyCall, is not alphabetical.
        String bodyContent = "<GetCardCustomerResendOTP xmlns=\"" + namespace + "\">"
                + "<CompanyID>419</CompanyID>"
                + "<CardNo>" + cardNo + "</CardNo>"
                + "<Email>" + email + "</Email>"
                + "<PhoneNo>" + phoneNo + "</PhoneNo>"
                + "<VerifyCall>" + verifyCall + "</VerifyCall>"
                + "</GetCardCustomerResendOTP>";
        // wrapInSoapEnvelope adds only the declaration and envelope; the body is already complete,
        // escaped XML at this point.
        return wrapInSoapEnvelope(bodyContent);
    }

    // --- B2C Check Valid ConfirmPass Request ---
    public String buildCheckValidConfirmPassRequest(String referenceNumber, String cardNo, String customerName,
                                                    String phoneNo, String emailId, int totalSeat, String seatNo, double baseFare, double totalAmount) {
        // Six text values are escaped. totalSeat is an int, and baseFare and totalAmount are
        // doubles written by Double.toString, so 250 goes out as 250.0.
        referenceNumber = escapeXml(referenceNumber);
        cardNo = escapeXml(cardNo);
        customerName = escapeXml(customerName);
        phoneNo = escapeXml(phoneNo);
        emailId = escapeXml(emailId);
        seatNo = escapeXml(seatNo);
        // Elements follow the parameter order, ReferenceNumber through TotalAmount, with
        // VerifyCall appended last from the field rather than from an argument.
        String bodyContent = "<B2C_CheckValidConfirmPass xmlns=\"" + namespace + "\">"
                + "<ReferenceNumber>" + referenceNumber + "</ReferenceNumber>"
                + "<CardNo>" + cardNo + "</CardNo>"
                + "<CustomerName>" + customerName + "</CustomerName>"
                + "<PhoneNo>" + phoneNo + "</PhoneNo>"
                + "<EmailID>" + emailId + "</EmailID>"
                + "<TotalSeat>" + totalSeat + "</TotalSeat>"
                + "<SeatNo>" + seatNo + "</SeatNo>"
                + "<BaseFare>" + baseFare + "</BaseFare>"
                + "<TotalAmount>" + totalAmount + "</TotalAmount>"
                + "<VerifyCall>" + verifyCall + "</VerifyCall>"
                + "</B2C_CheckValidConfirmPass>";
        return wrapInSoapEnvelope(bodyContent);
    }


    // --- Discount Coupons Request ---
    public String buildDiscountCouponsRequest(String couponCode, String serviceTaxPer, String serviceTaxRoundUp, String serviceTaxPerReturn, String serviceTaxRoundUpReturn, int companyID,
                                              String custEmail, String custMobile,
                                              String registeredCustMobile, String seatDetails, String seatDetailsReturn, String routeDetails, String routeDetailsReturn,
                                              double mOnwardAmount, double mReturnAmount, int mOnwardSeat, int mReturnSeat, int journeyType,
                                              String androidID, String mReferenceNumber, String mReturnReferenceNumber, int mIsIncludeTax, int mIsIncludeReturnTax) {
        // Coupon lookup sent through wrapInSoapEnvelope rather than the soapenv layout of
        // buildApplyDiscountCouponRequest. Here the tax percentages and round-ups are Strings
        // written verbatim, and companyID is an argument; the soapenv version takes doubles and
        // writes no company. Return-leg names use an _R suffix, a _Return suffix or a Return
        // prefix, and the journey type element is JournyType. Element names must therefore be
        // copied exactly from this method when editing it.
        couponCode = escapeXml(couponCode);
        serviceTaxPer = escapeXml(serviceTaxPer);
        serviceTaxRoundUp = escapeXml(serviceTaxRoundUp);
        serviceTaxPerReturn = escapeXml(serviceTaxPerReturn);
        serviceTaxRoundUpReturn = escapeXml(serviceTaxRoundUpReturn);
        custEmail = escapeXml(custEmail);
        custMobile = escapeXml(custMobile);
        registeredCustMobile = escapeXml(registeredCustMobile);
        seatDetails = escapeXml(seatDetails);
        seatDetailsReturn = escapeXml(seatDetailsReturn);
        routeDetails = escapeXml(routeDetails);
        routeDetailsReturn = escapeXml(routeDetailsReturn);
        // The Android ID is a caller argument here and is escaped, while the soapenv coupon
        // request writes CipherUtil.deviceId without taking it as an argument.
        androidID = escapeXml(androidID);
        mReferenceNumber = escapeXml(mReferenceNumber);
        mReturnReferenceNumber = escapeXml(mReturnReferenceNumber);
        // Element order follows no sorting. Coupon, tax, company and customer values come first,
        // then seat and route details, amounts, seat totals, journey type, device, the fixed
        // ApplicationType 4, references and tax flags, with VerifyCall last. The doubles
        // mOnwardAmount and mReturnAmount print through Double.toString, so 1200 becomes 1200.0.
        String bodyContent = "<GetDiscountCouponsB2CAPP xmlns=\"" + namespace + "\">"
                + "<CouponCode>" + couponCode + "</CouponCode>"
                + "<ServiceTaxPer>" + serviceTaxPer + "</ServiceTaxPer>"
                + "<ServiceTaxRoundUP>" + serviceTaxRoundUp + "</ServiceTaxRoundUP>"
                + "<ServiceTaxPer_R>" + serviceTaxPerReturn + "</ServiceTaxPer_R>"
                + "<ServiceTaxRoundUP_R>" + serviceTaxRoundUpReturn + "</ServiceTaxRoundUP_R>"
                + "<CompanyID>" + companyID + "</CompanyID>"
                + "<CustEmail>" + custEmail + "</CustEmail>"
                + "<CustMobile>" + custMobile + "</CustMobile>"
                + "<CustRegMobile>" + registeredCustMobile + "</CustRegMobile>"
                + "<SeatDetails>" + seatDetails + "</SeatDetails>"
                + "<SeatDetails_Return>" + seatDetailsReturn + "</SeatDetails_Return>"
                + "<RouteDetails>" + routeDetails + "</RouteDetails>"
                + "<RouteDetails_Return>" + routeDetailsReturn + "</RouteDetails_Return>"
                + "<OnwardTotalAmount>" + mOnwardAmount + "</OnwardTotalAmount>"
                + "<ReturnTotalAmount>" + mReturnAmount + "</ReturnTotalAmount>"
                + "<OnwardSeatTotal>" + mOnwardSeat + "</OnwardSeatTotal>"
                + "<ReturnSeatTotal>" + mReturnSeat + "</ReturnSeatTotal>"
                + "<JournyType>" + journeyType + "</JournyType>"
                + "<AndroidID>" + androidID + "</AndroidID>"
                + "<ApplicationType>" + 4 + "</ApplicationType>"
                + "<ReferenceNumber>" + mReferenceNumber + "</ReferenceNumber>"
                + "<ReferenceNumber_R>" + mReturnReferenceNumber + "</ReferenceNumber_R>"
                + "<IsIncludeTax>" + mIsIncludeTax + "</IsIncludeTax>"
                + "<IsIncludeTax_R>" + mIsIncludeReturnTax + "</IsIncludeTax_R>"
                + "<VerifyCall>" + verifyCall + "</VerifyCall>"
                + "</GetDiscountCouponsB2CAPP>";
        return wrapInSoapEnvelope(bodyContent);
    }

    // --- Insert Exception Request (Service Namespace) ---
    public String buildInsertExceptionRequest(String appName, String appVersion, String exceptionDatetime, String publicIp,
                                              String androidId, String activityName, String username, String exceptionStack, String deviceInfo) {
        // Stack traces often contain angle brackets from generic type names. Escaping keeps them
        // as text, so "List<String>" is written as "List&lt;String&gt;".
        appName = escapeXml(appName);
        appVersion = escapeXml(appVersion);
        // The timestamp string is escaped and written as given; the method does no date
        // formatting.
        exceptionDatetime = escapeXml(exceptionDatetime);
        publicIp = escapeXml(publicIp);
        androidId = escapeXml(androidId);
        activityName = escapeXml(activityName);
        username = escapeXml(username);
        exceptionStack = escapeXml(exceptionStack);
        deviceInfo = escapeXml(deviceInfo);
        // This is the only body built under serviceNamespace. Its element names are lowercase with
        // underscores, and it carries no VerifyCall, CompanyID or userId. Values are written in
        // parameter order, app_name first and device_info last.
        String bodyContent = "<insertException xmlns=\"" + serviceNamespace + "\">"
                + "<app_name>" + appName + "</app_name>"
                + "<app_version>" + appVersion + "</app_version>"
                + "<exception_datetime>" + exceptionDatetime + "</exception_datetime>"
                + "<public_ip>" + publicIp + "</public_ip>"
                + "<android_id>" + androidId + "</android_id>"
                + "<activity_name>" + activityName + "</activity_name>"
                + "<username>" + username + "</username>"
                + "<exception_stack>" + exceptionStack + "</exception_stack>"
                + "<device_info>" + deviceInfo + "</device_info>"
                + "</insertException>";
        return wrapInSoapEnvelope(bodyContent);
    }


    /**
     * Asks for the cancellation policy. The only caller input is userId, carried inside
     * ParaComman, and there is no other block.
     */
    public String buildCancellationPolicyRequest(int userId) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:GetCancellationPolicy>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "</tem:GetCancellationPolicy>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    //Passenger Journey Tracking Request
    public String buildPassengerJourneyRequest(int userId, int mOrderId, int pnrNo) {
        // Same shape as buildBusLocationRequest: an unprefixed operation element in the namespace
        // field's namespace, ParaComman, then a block with CompanyID 419, OrderID, PNRNO and a
        // second VerifyCall. Only the operation name and block name differ. Both IDs are ints, so
        // nothing is escaped.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<GetPassengerJourneyDetail" +  " xmlns=\"" + namespace + "\">" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaPassengerJourneyDetail>" +
                "<ns:CompanyID>419</ns:CompanyID>" +
                "<ns:OrderID>" + mOrderId + "</ns:OrderID>" +
                "<ns:PNRNO>" + pnrNo + "</ns:PNRNO>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaPassengerJourneyDetail>" +
                "</GetPassengerJourneyDetail>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    //Contact Details
    public String buildContactDetailsRequest(int userId, String mLastModifyDate) {
        // The last-modified date is text and is escaped, then sent as the only member of
        // ParaContactDetails. It goes out as given, so the caller sets its format.
        mLastModifyDate = escapeXml(mLastModifyDate);
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:ContactDetailsList>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaContactDetails>" +
                "<ns:LastModifyDate>" + mLastModifyDate + "</ns:LastModifyDate>" +
                "</tem:ParaContactDetails>" +
                "</tem:ContactDetailsList>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    //Forget Password
    public String buildForgetPasswordRequest(int userId, String strEmail, String strMobile) {
        // Email and mobile are escaped and sent in paraForgetPassword, whose lowercase p is part
        // of the element name because XML names are case-sensitive.
        strEmail = escapeXml(strEmail);
        strMobile = escapeXml(strMobile);
        // Both values are written on every call. An empty one yields an empty element, and a null
        // one yields the text null.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:ForgetPassword>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:paraForgetPassword>" +
                "<ns:EmailID>" + strEmail + "</ns:EmailID>" +
                "<ns:MobileNo>" + strMobile + "</ns:MobileNo>" +
                "</tem:paraForgetPassword>" +
                "</tem:ForgetPassword>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Sends ConfirmCancellation for an onward PNR and a return PNR with one refund amount.
     * Parameters ending in _R feed the *_Return elements. All six values besides userId are
     * Strings, so the refund goes out exactly as passed; 80.00 stays 80.00.
     */
    public String buildConfirmCancellationRequest(int userId, String mOrderDetailsId, String mOrderDetailsID_R, String orderNo,
                                                  String pnrNo, String pnrNo_R, String strRefundAmt) {
        // Six escapes, one per String parameter; a null return value is written as the text null.
        mOrderDetailsId = escapeXml(mOrderDetailsId);
        mOrderDetailsID_R = escapeXml(mOrderDetailsID_R);
        orderNo = escapeXml(orderNo);
        pnrNo = escapeXml(pnrNo);
        pnrNo_R = escapeXml(pnrNo_R);
        strRefundAmt = escapeXml(strRefundAmt);
        // ParaConfirmCancellation children are in ordinal order, each *_Return element straight
        // after its onward partner. There is a single OrderNo and RefundAmount for both legs.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:ConfirmCancellation>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaConfirmCancellation>" +
                "<ns:OrderDetailsID>" + mOrderDetailsId + "</ns:OrderDetailsID>" +
                "<ns:OrderDetailsID_Return>" + mOrderDetailsID_R + "</ns:OrderDetailsID_Return>" +
                "<ns:OrderNo>" + orderNo + "</ns:OrderNo>" +
                "<ns:PNRNo>" + pnrNo + "</ns:PNRNo>" +
                "<ns:PNRNo_Return>" + pnrNo_R + "</ns:PNRNo_Return>" +
                "<ns:RefundAmount>" + strRefundAmt + "</ns:RefundAmount>" +
                "</tem:ParaConfirmCancellation>" +
                "</tem:ConfirmCancellation>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    //TermsAndConditions
    public String buildTermsAndConditionsRequest(int userId) {
        // The body is ParaComman only; userId is the only value that varies per call.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:GetTermsAndConditions>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "</tem:GetTermsAndConditions>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    //MyBookings
    public String buildMyBookingsRequest(int userId, String strEmailID, String strPassword) {
        // Email and password are escaped as in the login request, then sent under Fetch_MyBookings
        // inside paraMyBookings, with a lowercase p.
        strEmailID = escapeXml(strEmailID);
        strPassword = escapeXml(strPassword);
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:Fetch_MyBookings>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:paraMyBookings>" +
                "<ns:EmailID>" + strEmailID + "</ns:EmailID>" +
                "<ns:Password>" + strPassword + "</ns:Password>" +
                "</tem:paraMyBookings>" +
                "</tem:Fetch_MyBookings>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    //One passenger partial confirm cancellation
    public String buildSinglePartialConfirmCancellationRequest(int userId, String strOrderDetailsId, String strOrderId, String strOrderNo,
                                                               String strRefundAmount, String mSeatNo, String strPnrNo) {
        // Six String values are escaped for the single PROP_REG_PartialConfirmCancellation entry.
        // This is the one-entry form of buildPartialConfirmCancellationRequest and uses the same
        // operation name.
        strOrderDetailsId = escapeXml(strOrderDetailsId);
        strOrderId = escapeXml(strOrderId);
        strOrderNo = escapeXml(strOrderNo);
        strRefundAmount = escapeXml(strRefundAmount);
        mSeatNo = escapeXml(mSeatNo);
        strPnrNo = escapeXml(strPnrNo);
        // As in the two-entry form, PNRNo is written fourth though strPnrNo is the last parameter,
        // so callers must pass values by parameter position, not by element order.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:PartialConfirmCancellation>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "<tem:ParaConfirmCancellation>" +
                "<ns:PROP_REG_PartialConfirmCancellation>" +
                "<ns:OrderDetailsID>" + strOrderDetailsId + "</ns:OrderDetailsID>" +
                "<ns:OrderID>" + strOrderId + "</ns:OrderID>" +
                "<ns:OrderNo>" + strOrderNo + "</ns:OrderNo>" +
                "<ns:PNRNo>" + strPnrNo + "</ns:PNRNo>" +
                "<ns:RefundAmount>" + strRefundAmount + "</ns:RefundAmount>" +
                "<ns:SeatNo>" + mSeatNo + "</ns:SeatNo>" +
                "</ns:PROP_REG_PartialConfirmCancellation>" +
                "</tem:ParaConfirmCancellation>" +
                "</tem:PartialConfirmCancellation>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    //Get Company Aboutus
    public String buildCompanyAboutusRequest(int userId) {
        // Sends GetCompanyAboutus with ParaComman only. As in the bus-location request, the
        // operation element has no prefix and takes its namespace from the namespace field, while
        // ParaComman keeps the tem prefix.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<GetCompanyAboutus" +  " xmlns=\"" + namespace + "\">" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "</GetCompanyAboutus>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }


    //Extra Settings
    public String buildExtraSettingsRequest(int userId) {
        // Sends GetApplicationExtraSettings with ParaComman only, so userId and the CipherUtil
        // values are the only content that varies.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:GetApplicationExtraSettings>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "</tem:GetApplicationExtraSettings>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    //Get Sourcecity
    public String buildSourcesRequest(int userId) {
        // Sends GetSources_B2CV2 with ParaComman only; no filter values are sent beside userId.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:GetSources_B2CV2>" +
                "<tem:ParaComman>" +
                "<ns:ApplicationName>SampleBusLines</ns:ApplicationName>" +
                "<ns:ApplicationVersion>" + CipherUtil.appVersionName + "</ns:ApplicationVersion>" +
                "<ns:ApplicationVersionCode>" + CipherUtil.appVersionCode + "</ns:ApplicationVersionCode>" +
                "<ns:DeviceID>" + CipherUtil.deviceId + "</ns:DeviceID>" +
                "<ns:DeviceOsVersion>" + CipherUtil.deviceOsVersion + "</ns:DeviceOsVersion>" +
                "<ns:RequestType>2</ns:RequestType>" +
                "<ns:UserId>" + userId + "</ns:UserId>" +
                "<ns:VerifyCall>" + verifyCall + "</ns:VerifyCall>" +
                "</tem:ParaComman>" +
                "</tem:GetSources_B2CV2>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Replaces the five characters that have meaning in XML markup with their entities, so caller
     * text can sit between tags. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;". Within one
     * call each input char is read once and written once, so an ampersand produced by a
     * replacement is never escaped again. A second call on the same text does escape it again:
     * "&amp;" becomes "&amp;amp;". That is why every builder escapes each raw argument exactly
     * once, and why callers must pass unescaped text.
     */
    private static String escapeXml(String value) {
        // A null input comes back as null rather than an empty string. The builders then
        // concatenate it, and Java writes the four characters null into the element.
        if (value == null) {
            return null;
        }
        // The capacity is only a starting size. Output can be longer: a&b, of length 3, becomes
        // a&amp;b, of length 7, and StringBuilder grows as needed.
        StringBuilder sb = new StringBuilder(value.length());
        // Works on UTF-16 char units. A character outside the Basic Multilingual Plane is a
        // surrogate pair, and since neither half matches a case below, both halves are copied
        // unchanged and the character survives intact.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each of the five cases appends one complete entity and breaks, so each input char
            // yields exactly one output piece.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Quotes and apostrophes need escaping only inside attribute values. Replacing
                // them in element text does no harm, because a parser decodes &quot; and &apos;
                // back to the same characters, and it keeps the helper usable in either place.
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                // Every other char, including letters, digits, whitespace and non-ASCII text, is
                // appended unchanged.
                default: sb.append(c);
            }
        }
        // The result differs from the input only in the five replaced characters, so parsing it
        // returns the original text.
        return sb.toString();
    }

}
