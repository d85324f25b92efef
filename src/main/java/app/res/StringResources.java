/*
 * Holds a flat table of named int values, one public static field per text entry, with no methods.
 * Callers read a field by its name and pass the number on; nothing here turns a value into text.
 * Field names run in character-code order, with every name that starts with an uppercase letter
 * before every name that starts with a lowercase one. The values rise strictly in that same order,
 * so no two fields share a value. Because the fields are neither private nor final, they are
 * shared mutable state: their initializers run once when the class is first initialized, and any
 * class can assign a new value afterwards.
 */
package app.res;

/**
 * The class is abstract, has no abstract members and declares no constructor, so it cannot be
 * created with new and is only used through its static fields. No field is final, so none is a
 * compile-time constant. javac therefore does not copy the values into calling classes, and each
 * read fetches the field at run time. For the same reason a field cannot serve as a case label in
 * a switch, so callers that branch on these values must compare them with if and else. Renaming a
 * field breaks every reference to it at compile time.
 */
public abstract class StringResources {
    /**
     * This field opens a run of consecutive values. The run starts at 2131951616 and each later
     * field adds one, up to Wizard_Snackbar_Message at 2131952013, so it holds 2131952013 -
     * 2131951616 + 1 = 398 fields. Inside the run a field's value is 2131951616 plus its position
     * counted from zero. Giving a new field a neighbour's value would make the two names compare
     * equal, and callers could no longer tell them apart by value.
     */
    public static int Account_Delete_Message = 2131951616;
    public static int Account_Delete_Title = 2131951617;
    public static int Account_Expiration_Text = 2131951618;
    public static int Account_Expired_Text = 2131951619;
    /**
     * The Accounts_ entries come right after the Account_ ones because sorting goes one character
     * at a time. After the common "Account", '_' (code 95) sorts before 's' (code 115).
     */
    public static int Accounts_Add_Button = 2131951620;
    public static int Accounts_Empty_Subtitle = 2131951621;
    public static int Accounts_Empty_Title = 2131951622;
    public static int Accounts_Header_Text = 2131951623;
    public static int Accounts_Title = 2131951624;
    /**
     * Position and value agree here: this is the tenth field, so its value is 2131951616 + 9 =
     * 2131951625.
     */
    public static int Add_Plate_Alert_Title = 2131951625;
    public static int Add_Plate_Name_Hint = 2131951626;
    public static int Add_Plate_Number_Hint = 2131951627;
    public static int Camera_Flash_Hint = 2131951628;
    public static int Coupon_Alert_Description = 2131951629;
    public static int Coupon_Alert_Hint = 2131951630;
    public static int Coupon_Alert_Title = 2131951631;
    public static int Coupon_Hint = 2131951632;
    public static int Coupon_Title = 2131951633;
    /**
     * Credit_Card_Details_Title sorts before Credit_Cards_Delete_Title for the same reason as the
     * Account entries: '_' sorts ahead of 's'. Two entries about one feature can therefore sit
     * under different prefixes.
     */
    public static int Credit_Card_Delete_Message = 2131951634;
    public static int Credit_Card_Details_Title = 2131951635;
    public static int Credit_Cards_Delete_Title = 2131951636;
    public static int Credit_Cards_Empty_Subtitle = 2131951637;
    public static int Credit_Cards_Empty_Title = 2131951638;
    public static int Credit_Cards_Header_Text = 2131951639;
    public static int Credit_Cards_Title = 2131951640;
    /**
     * These entries share one prefix. Their step names (Bank, Connect, Login) are in alphabetical
     * order, not in the order a flow might show them, so field order and value order say nothing
     * about the order of screens.
     */
    public static int DropPay_Connect_Description = 2131951641;
    public static int DropPay_Connect_Expired_Error = 2131951642;
    public static int DropPay_Connect_Step_Bank_Cancel_Button = 2131951643;
    public static int DropPay_Connect_Step_Bank_Next_Button = 2131951644;
    public static int DropPay_Connect_Step_Bank_Subtitle = 2131951645;
    public static int DropPay_Connect_Step_Bank_Title = 2131951646;
    public static int DropPay_Connect_Step_Connect_Subtitle = 2131951647;
    public static int DropPay_Connect_Step_Connect_Title = 2131951648;
    public static int DropPay_Connect_Step_Login_Confirm = 2131951649;
    public static int DropPay_Connect_Step_Login_Subtitle = 2131951650;
    public static int DropPay_Connect_Step_Login_Title = 2131951651;
    public static int DropPay_Connect_Title = 2131951652;
    public static int DropPay_Universal = 2131951653;
    public static int DropPay_Wizard_Buy_Back_Description = 2131951654;
    public static int DropPay_Wizard_Merge_Description = 2131951655;
    public static int DropPay_Wizard_Recharge_Description = 2131951656;
    public static int DropPay_Wizard_Subscription_Description = 2131951657;
    public static int DropPay_Wizard_Transfer_Description = 2131951658;
    public static int Edit_Connection_Alert_Title = 2131951659;
    public static int Edit_Connection_Detail_Hint = 2131951660;
    public static int Edit_Plate_Alert_Title = 2131951661;
    /**
     * Filter_EmptyData_NoServices is 2131951662, which is Edit_Plate_Alert_Title's 2131951661 plus
     * one. Each single-entry prefix still takes exactly one step in the run.
     */
    public static int Filter_EmptyData_NoServices = 2131951662;
    public static int Geo_Map_Title = 2131951663;
    /**
     * When one name is a prefix of another, the shorter name comes first. Import_Action
     * (2131951664) therefore comes before Import_Action_Button (2131951665).
     */
    public static int Import_Action = 2131951664;
    public static int Import_Action_Button = 2131951665;
    public static int Import_CodeSample = 2131951666;
    public static int Import_Description = 2131951667;
    public static int Import_Empty_Field_Error = 2131951668;
    public static int Import_Placeholder = 2131951669;
    public static int Import_Title = 2131951670;
    /**
     * The Input_ and Inputs_ entries are separate groups. Inputs_Button follows
     * Input_Position_Loading because, after "Input", '_' sorts before 's'.
     */
    public static int Input_Dialog_Alert_Description = 2131951671;
    public static int Input_Error = 2131951672;
    public static int Input_Error_Explain = 2131951673;
    public static int Input_No_Permission_Explanation = 2131951674;
    public static int Input_No_Position_Error = 2131951675;
    public static int Input_Number_Zone = 2131951676;
    public static int Input_Position_Loading = 2131951677;
    public static int Inputs_Button = 2131951678;
    public static int Inputs_Empty_Mondatory_Error = 2131951679;
    public static int Inputs_Invalid_Error = 2131951680;
    public static int Inputs_Title = 2131951681;
    public static int Login_Ticket_Header_Text = 2131951682;
    public static int Meargeable_Tickets_Alert_Message = 2131951683;
    /**
     * The Merge_ entries sit between two ticket-alert entries. After "Merge", '_' (95) sorts
     * before 'a' (97), so Merge_ names come ahead of the Mergeable_ names that follow.
     */
    public static int Merge_No_Tickets_Found = 2131951684;
    public static int Merge_Success_Message = 2131951685;
    public static int Mergeable_Tickets_Alert_Title = 2131951686;
    public static int Mergeable_Tickets_BottomSheet_Title = 2131951687;
    public static int Mergeable_Tickets_Title = 2131951688;
    public static int Migrate_Data_Close = 2131951689;
    public static int Migrate_Data_Explanation = 2131951690;
    public static int Migrate_Data_Info = 2131951691;
    public static int Migrate_Data_Title = 2131951692;
    public static int My_Plates_Action_Pay = 2131951693;
    public static int My_Plates_Add_Button = 2131951694;
    public static int My_Plates_Cancel_Toast_Text = 2131951695;
    public static int My_Plates_Get_Error = 2131951696;
    public static int My_Plates_Select_Button = 2131951697;
    public static int My_Plates_Title = 2131951698;
    public static int My_Plates_Update_Error_Message = 2131951699;
    public static int News_Empty = 2131951700;
    public static int News_Title = 2131951701;
    /**
     * OnBoarding_Start_Button sorts ahead of OnBoarding_Step1_Text because 'a' comes before 'e' at
     * the fourth character after the prefix. The button entries and the step entries are not two
     * separate blocks.
     */
    public static int OnBoarding_Next_Button = 2131951702;
    public static int OnBoarding_Prev_Button = 2131951703;
    public static int OnBoarding_Skip_Button = 2131951704;
    public static int OnBoarding_Start_Button = 2131951705;
    /**
     * The digits in Step1 to Step4 belong to the name only, yet the values follow them. Step1 is
     * 2131951706 and Step4 is 2131951709, three steps apart for three steps of the digit, but only
     * because the four names sort next to each other inside the consecutive run.
     */
    public static int OnBoarding_Step1_Text = 2131951706;
    public static int OnBoarding_Step2_Text = 2131951707;
    public static int OnBoarding_Step3_Text = 2131951708;
    public static int OnBoarding_Step4_Text = 2131951709;
    /**
     * The Operation_ group mixes items and actions, such as delete, edit, refund and retry.
     * Operation_Delete_Message_Too_Many_Passengers_Selected sits between Operation_Delete_Message
     * and Operation_Delete_Title because the shorter name is its prefix and 'M' sorts before 'T'.
     */
    public static int Operation_Acccount_Delete = 2131951710;
    public static int Operation_Acccount_Edit = 2131951711;
    public static int Operation_Credit_Card_Delete = 2131951712;
    public static int Operation_Delete = 2131951713;
    public static int Operation_Delete_Message = 2131951714;
    public static int Operation_Delete_Message_Too_Many_Passengers_Selected = 2131951715;
    public static int Operation_Delete_Title = 2131951716;
    public static int Operation_More = 2131951717;
    public static int Operation_Plate_Delete = 2131951718;
    public static int Operation_Plate_Edit = 2131951719;
    public static int Operation_Promocard_Delete = 2131951720;
    public static int Operation_Promocard_Edit = 2131951721;
    public static int Operation_Refund = 2131951722;
    public static int Operation_Refund_All = 2131951723;
    public static int Operation_Refund_Message = 2131951724;
    public static int Operation_Refund_Title = 2131951725;
    public static int Operation_Subscription_Delete = 2131951726;
    public static int Operation_Subscription_Retry = 2131951727;
    public static int Pagamento_Bollo_Auto_Title = 2131951728;
    /**
     * The Parking_Zone_Selector_ entries follow Pagamento_Bollo_Auto_Title because 'g' sorts
     * before 'r'. Each section label has its own field, so a caller picks one value per section.
     */
    public static int Parking_Zone_Selector_Empty_Zone_Label = 2131951729;
    public static int Parking_Zone_Selector_Section_Favorite = 2131951730;
    public static int Parking_Zone_Selector_Section_Localized = 2131951731;
    public static int Parking_Zone_Selector_Section_Near = 2131951732;
    public static int Parking_Zone_Selector_Title = 2131951733;
    public static int Passengers_Step_Adults_Header = 2131951734;
    public static int Passengers_Step_Boys_Header = 2131951735;
    public static int Passengers_Step_ExtraInfo = 2131951736;
    public static int Passengers_Step_ExtraInfo_Header = 2131951737;
    /**
     * Payment, with no suffix, is a field of its own at 2131951738. It comes before every Payment_
     * name because it is their common prefix.
     */
    public static int Payment = 2131951738;
    public static int Payment_Configure = 2131951739;
    public static int Payment_DeliveryEmail = 2131951740;
    public static int Payment_DeliveryMsisdn = 2131951741;
    public static int Payment_ObtainReceipt = 2131951742;
    public static int Payment_Pay = 2131951743;
    public static int Payment_PayChoosing = 2131951744;
    public static int Payment_Pay_Phone_Credit_Info = 2131951745;
    public static int Payment_PaymentChannelNotFound = 2131951746;
    public static int Payment_Quantity = 2131951747;
    public static int Payment_Title = 2131951748;
    public static int Payment_With_DP_Connect_Alert_Message = 2131951749;
    public static int Payment_With_DP_Connect_Alert_Title = 2131951750;
    /**
     * The digit suffixes _1 to _4 on the description labels sort as characters. They keep their
     * numeric order only because each is a single digit, and the confirm label sorts before all of
     * them since 'C' precedes 'D'.
     */
    public static int Payment_With_SMS_Confirm_Description_Label_1 = 2131951751;
    public static int Payment_With_SMS_Description_Label_1 = 2131951752;
    public static int Payment_With_SMS_Description_Label_2 = 2131951753;
    public static int Payment_With_SMS_Description_Label_3 = 2131951754;
    public static int Payment_With_SMS_Description_Label_4 = 2131951755;
    public static int Payment_With_SMS_Title = 2131951756;
    /**
     * The Permission_ names order by their second word (BgLocation, Camera, Location,
     * Notification, Phone), so the declaration message and title pairs for the two location kinds
     * are split by Camera.
     */
    public static int Permission_BgLocation_Declaration_Message = 2131951757;
    public static int Permission_BgLocation_Declaration_Title = 2131951758;
    public static int Permission_Camera_Explanation = 2131951759;
    public static int Permission_Location_Declaration_Message = 2131951760;
    public static int Permission_Location_Declaration_Title = 2131951761;
    public static int Permission_Notification_Explanation = 2131951762;
    public static int Permission_Phone_Explanatation = 2131951763;
    public static int Permission_Phone_Title = 2131951764;
    public static int Permission_Title = 2131951765;
    public static int Plate_Indicator = 2131951766;
    public static int Preferred_Payment_Method_Alert = 2131951767;
    public static int Preferred_Payment_Method_Alert_Title = 2131951768;
    public static int Preferred_Payment_Method_CustomTabs_Alert = 2131951769;
    public static int Preferred_Payment_Method_CustomTabs_Alert_Disaabled = 2131951770;
    public static int Preferred_Payment_Method_CustomTabs_Alert_Enabled = 2131951771;
    public static int Preferred_Payment_Method_CustomTabs_Alert_Title = 2131951772;
    public static int Preferred_Payment_Method_Details_Cancel_Button = 2131951773;
    public static int Preferred_Payment_Method_Details_Info_Message = 2131951774;
    public static int Preferred_Payment_Method_Details_Info_Title = 2131951775;
    public static int Preferred_Payment_Method_Details_Save_Card = 2131951776;
    public static int Preferred_Payment_Methods_Error_Get_Saved = 2131951777;
    public static int Preferred_Payment_Methods_No_Methods_Saved = 2131951778;
    /**
     * Profile_ is the largest prefix group. Inside it, Profile_Edit_TaxCode_Hint sorts before
     * Profile_Edit_Title because 'a' comes before 'i' after the 'T', so a hint and its field label
     * are not always next to each other.
     */
    public static int Profile_Cards_Section = 2131951779;
    public static int Profile_DPConnect_Section = 2131951780;
    public static int Profile_Edit_Birth_Date = 2131951781;
    public static int Profile_Edit_Birth_Date_Hint = 2131951782;
    public static int Profile_Edit_Button = 2131951783;
    public static int Profile_Edit_Empty_Name_Error = 2131951784;
    public static int Profile_Edit_Empty_Surname_Error = 2131951785;
    public static int Profile_Edit_Info_Subtitle = 2131951786;
    public static int Profile_Edit_Info_Title = 2131951787;
    public static int Profile_Edit_Menu = 2131951788;
    public static int Profile_Edit_Name = 2131951789;
    public static int Profile_Edit_Surname = 2131951790;
    public static int Profile_Edit_TaxCode = 2131951791;
    public static int Profile_Edit_TaxCode_Hint = 2131951792;
    public static int Profile_Edit_Title = 2131951793;
    public static int Profile_Edit_Wrong_Char_Error = 2131951794;
    public static int Profile_Edit_Wrong_TaxCode_Error = 2131951795;
    public static int Profile_Login_Button = 2131951796;
    public static int Profile_Login_Error_Message = 2131951797;
    public static int Profile_Login_Error_Title = 2131951798;
    public static int Profile_Login_Subtitle = 2131951799;
    public static int Profile_Login_Title = 2131951800;
    public static int Profile_Logout_Menu = 2131951801;
    public static int Profile_My_Data_Section = 2131951802;
    public static int Profile_News_Section = 2131951803;
    public static int Profile_Other_Section = 2131951804;
    public static int Profile_Others_Sections = 2131951805;
    public static int Profile_Payment_Methods_Sections = 2131951806;
    public static int Profile_Permissions_Section = 2131951807;
    public static int Profile_Plates_Section = 2131951808;
    public static int Profile_Promo_Cards_Section = 2131951809;
    public static int Profile_Reserved_Promocard_Section_Alert_Message = 2131951810;
    public static int Profile_Reserved_Promocard_Section_Alert_Title = 2131951811;
    public static int Profile_Reserved_Subscription_Section_Alert_Message = 2131951812;
    public static int Profile_Reserved_Subscription_Section_Alert_Title = 2131951813;
    public static int Profile_Rewards_Section = 2131951814;
    public static int Profile_Subscriptions_Section = 2131951815;
    public static int Profile_Title = 2131951816;
    /**
     * PromoCards_Title comes before every Promocard entry because the ordering is case-sensitive:
     * uppercase 'C' (67) sorts well ahead of lowercase 'c' (99). Java identifiers are also
     * case-sensitive, so the two spellings are different fields.
     */
    public static int PromoCards_Title = 2131951817;
    public static int Promocard_Code_Details = 2131951818;
    public static int Promocard_Code_Hint = 2131951819;
    public static int Promocard_Create_Button = 2131951820;
    public static int Promocard_Create_Title = 2131951821;
    public static int Promocard_Delete_Message = 2131951822;
    public static int Promocard_Delete_Title = 2131951823;
    public static int Promocard_Detail_Code_Title = 2131951824;
    public static int Promocard_Detail_Expiration_Title = 2131951825;
    public static int Promocard_Detail_Title = 2131951826;
    public static int Promocard_Edit_Title = 2131951827;
    public static int Promocard_Expired_Text = 2131951828;
    public static int Promocard_Type_Details = 2131951829;
    public static int Promocard_Type_Hint = 2131951830;
    public static int Promocards_Add_Button = 2131951831;
    public static int Promocards_Edit_Button = 2131951832;
    public static int Promocards_Empty_Subtitle = 2131951833;
    public static int Promocards_Empty_Title = 2131951834;
    public static int Promocards_Header_Text = 2131951835;
    /**
     * Provider_SMS entries follow Provider_Loading because uppercase 'S' comes after 'L'. Among
     * them, SMSRadioError precedes SMSSentLoading by the fourth letter.
     */
    public static int Provider_Buying = 2131951836;
    public static int Provider_ConfirmCancel = 2131951837;
    public static int Provider_ConfirmMessage = 2131951838;
    public static int Provider_ConfirmYes = 2131951839;
    public static int Provider_Loading = 2131951840;
    public static int Provider_SMSGenericError = 2131951841;
    public static int Provider_SMSIntentSend = 2131951842;
    public static int Provider_SMSNoServiceError = 2131951843;
    public static int Provider_SMSRadioError = 2131951844;
    public static int Provider_SMSSentLoading = 2131951845;
    public static int Recharge_text = 2131951846;
    public static int Reset_Menu = 2131951847;
    public static int Routes_Destination = 2131951848;
    public static int Routes_Empty = 2131951849;
    public static int Routes_Origin = 2131951850;
    public static int Scanner_NFCDescription = 2131951851;
    public static int Scanner_NFCDisabledDescription = 2131951852;
    public static int Scanner_QRCodeCameraNotAvailable = 2131951853;
    public static int Scanner_QRCodeDescription = 2131951854;
    public static int Scanner_QRCodeDescription2 = 2131951855;
    public static int Scanner_TravelNFCToQRDescription = 2131951856;
    /**
     * Section_more_items mixes cases inside its own name. Only the code of each character decides
     * its place, so it still falls between Search_Title and Setting_Button ('c' before 't').
     */
    public static int Search_Current_Location = 2131951857;
    public static int Search_Placeholder = 2131951858;
    public static int Search_Title = 2131951859;
    public static int Section_more_items = 2131951860;
    public static int Setting_Button = 2131951861;
    public static int Settings_App_Version_Menu = 2131951862;
    public static int Settings_Contacts_Sections = 2131951863;
    /**
     * Settings_FaqURL precedes Settings_Faq_Menu because 'U' (85) sorts before '_' (95). Like
     * every field here, it holds only an int and not the address its name refers to, so callers
     * must resolve the value to get any text.
     */
    public static int Settings_FaqURL = 2131951864;
    public static int Settings_Faq_Menu = 2131951865;
    public static int Settings_Invite_Menu = 2131951866;
    public static int Settings_Invite_Message = 2131951867;
    public static int Settings_Mail_Menu = 2131951868;
    public static int Settings_My_Plates_Menu = 2131951869;
    public static int Settings_Other_Sections = 2131951870;
    public static int Settings_Phone_Menu = 2131951871;
    public static int Settings_PrivacyURL = 2131951872;
    public static int Settings_Privacy_Menu = 2131951873;
    public static int Settings_Title = 2131951874;
    /**
     * The two Shop_EmptyData_NoCitySelected entries differ only in the Long and Short suffix. They
     * are separate values (2131951875 and 2131951876), so a caller picks one explicitly.
     */
    public static int Shop_EmptyData_NoCitySelected_Long = 2131951875;
    public static int Shop_EmptyData_NoCitySelected_Short = 2131951876;
    public static int Shop_EmptyData_NoProducts = 2131951877;
    public static int Shop_Loading = 2131951878;
    public static int Shop_Product_Detail_EmptyData_NoProduct = 2131951879;
    public static int Shop_Product_Detail_Title = 2131951880;
    public static int Shop_Toolbar_Select_City = 2131951881;
    public static int Shop_Toolbar_Title_Default = 2131951882;
    public static int Show_Parkings_EmptyData_NoParkings = 2131951883;
    public static int Show_Parkings_Title = 2131951884;
    public static int Sms_Operator_Error = 2131951885;
    public static int Spinner_Empty_Value = 2131951886;
    /**
     * The Start_And_Stop_ entries are ordered character by character, so
     * No_Zone_Description_No_Zone_2_Error comes before No_Zone_Description_No_Zone_Error: the
     * digit '2' (50) sorts ahead of 'E' (69).
     */
    public static int Start_And_Stop_Authorize_Button = 2131951887;
    public static int Start_And_Stop_Error = 2131951888;
    public static int Start_And_Stop_Explanation_1 = 2131951889;
    public static int Start_And_Stop_Explanation_2 = 2131951890;
    public static int Start_And_Stop_Incorrect_Plate_Alert_Message = 2131951891;
    public static int Start_And_Stop_Incorrect_Plate_Alert_Text = 2131951892;
    public static int Start_And_Stop_Incorrect_Plate_Alert_Title = 2131951893;
    public static int Start_And_Stop_No_GPS_Error_Message = 2131951894;
    public static int Start_And_Stop_No_GPS_Error_Title = 2131951895;
    public static int Start_And_Stop_No_Zone_Description_Error = 2131951896;
    public static int Start_And_Stop_No_Zone_Description_No_Position_Error = 2131951897;
    public static int Start_And_Stop_No_Zone_Description_No_Zone_2_Error = 2131951898;
    public static int Start_And_Stop_No_Zone_Description_No_Zone_Error = 2131951899;
    public static int Start_And_Stop_No_Zone_Error = 2131951900;
    public static int Start_And_Stop_Search_Hint = 2131951901;
    public static int Start_And_Stop_Select_Address_Button = 2131951902;
    public static int Start_And_Stop_SpotNumber_Example = 2131951903;
    public static int Start_And_Stop_SpotNumber_Header = 2131951904;
    public static int Start_And_Stop_SpotNumber_Title = 2131951905;
    public static int Start_And_Stop_Toolbar_Select_Plate = 2131951906;
    /**
     * The Subscription_ entries come before the Subscriptions_ ones for the '_' versus 's' reason,
     * so the list and detail texts for one feature are split across two prefixes.
     */
    public static int Subscription_Configure_Create_Message = 2131951907;
    public static int Subscription_Configure_Create_Title = 2131951908;
    public static int Subscription_Configure_Header_Text = 2131951909;
    public static int Subscription_Configure_No_Connect_Selected_Message = 2131951910;
    public static int Subscription_Configure_Title = 2131951911;
    public static int Subscription_Delete_Message = 2131951912;
    public static int Subscription_Delete_Title = 2131951913;
    public static int Subscription_Detail_Connection_Title = 2131951914;
    public static int Subscription_Detail_Price_Title = 2131951915;
    public static int Subscription_Detail_Renewal_Title = 2131951916;
    public static int Subscription_Detail_Title = 2131951917;
    public static int Subscription_ErrorCoupon_Message = 2131951918;
    public static int Subscription_ErrorDefault_Message = 2131951919;
    public static int Subscription_ErrorIssuing_Message = 2131951920;
    public static int Subscription_ErrorNotFound_Message = 2131951921;
    public static int Subscription_ErrorParams_Message = 2131951922;
    public static int Subscription_ErrorPayment_Message = 2131951923;
    public static int Subscription_Hint_Message = 2131951924;
    public static int Subscription_Not_Renewed_Text = 2131951925;
    /**
     * Subscription_Renew_Waiting_Detail comes before Subscription_Renewal_Text because, after
     * "Renew", '_' (95) sorts before 'a' (97).
     */
    public static int Subscription_Renew_Waiting_Detail = 2131951926;
    public static int Subscription_Renewal_Text = 2131951927;
    public static int Subscription_Retry_Message = 2131951928;
    public static int Subscription_Retry_Title = 2131951929;
    public static int Subscription_Success_Message = 2131951930;
    public static int Subscriptions_Empty_Subtitle = 2131951931;
    public static int Subscriptions_Empty_Title = 2131951932;
    public static int Subscriptions_Footer_Text = 2131951933;
    public static int Subscriptions_Header_Text = 2131951934;
    public static int Subscriptions_Title = 2131951935;
    public static int Support_Mail = 2131951936;
    public static int Support_Mail_Subject = 2131951937;
    public static int Support_Phone_Hint = 2131951938;
    public static int Support_Title = 2131951939;
    public static int Sync_User_Data_Cancel_Button = 2131951940;
    public static int Sync_User_Data_Confirm_Button = 2131951941;
    public static int Sync_User_Data_Explanation = 2131951942;
    public static int Sync_User_Data_Info = 2131951943;
    public static int Sync_User_Data_Info_2 = 2131951944;
    public static int Sync_User_Data_Title = 2131951945;
    public static int Tab_Passbook_Title = 2131951946;
    public static int Tab_Profile_Title = 2131951947;
    public static int Tab_Shop_Title = 2131951948;
    /**
     * Ticket_Delete_ has four variants: the active message, the confirm button, the message and
     * the title. Each has its own value, from 2131951950 to 2131951953.
     */
    public static int Ticket_Checkin_Chooser_Label = 2131951949;
    public static int Ticket_Delete_Active_Message = 2131951950;
    public static int Ticket_Delete_ConfirmButton = 2131951951;
    public static int Ticket_Delete_Message = 2131951952;
    public static int Ticket_Delete_Title = 2131951953;
    public static int Ticket_EmptyDataNoBundleTickets = 2131951954;
    public static int Ticket_ImportWaiting = 2131951955;
    public static int Ticket_QRNotFound = 2131951956;
    /**
     * Ticket_ValidateLoader_ entries come ahead of Ticket_Validate_ entries because 'L' (76) sorts
     * before '_' (95). The loader pair and the dialog entries are therefore not grouped by screen.
     */
    public static int Ticket_ValidateLoader_Message = 2131951957;
    public static int Ticket_ValidateLoader_Title = 2131951958;
    public static int Ticket_Validate_ConfirmButton = 2131951959;
    public static int Ticket_Validate_Message = 2131951960;
    public static int Ticket_Validate_Title = 2131951961;
    public static int Tranitalia_Passenger_Adult_Subtitle = 2131951962;
    public static int Tranitalia_Passenger_Adults_Header = 2131951963;
    public static int Tranitalia_Passenger_Boy_Subtitle = 2131951964;
    public static int Tranitalia_Passenger_Boys_Header = 2131951965;
    public static int Transfer_Already_Transferred_Message = 2131951966;
    public static int Transfer_Cancel_Button = 2131951967;
    public static int Transfer_Cancel_Message = 2131951968;
    public static int Transfer_Code_Label = 2131951969;
    public static int Transfer_Explanation = 2131951970;
    public static int Transfer_Share_Action_1 = 2131951971;
    public static int Transfer_Share_Action_2 = 2131951972;
    public static int Transfer_Title = 2131951973;
    public static int Trenitalia_Passenger_Default_Name = 2131951974;
    public static int Trenitalia_Search_Loading = 2131951975;
    public static int Trenitalia_Solution_Detail_Subtitle = 2131951976;
    public static int Trenitalia_Solution_Detail_Title = 2131951977;
    public static int Trenitalia_Solution_Error = 2131951978;
    public static int Trenitalia_Solution_Offer_Header = 2131951979;
    public static int Trenitalia_Solution_Passengers_Title = 2131951980;
    public static int Trenitalia_Solution_Services_Header = 2131951981;
    public static int Trenitalia_Solution_Summary_ClearButton = 2131951982;
    public static int Trenitalia_Solution_Summary_Clear_Message = 2131951983;
    public static int Trenitalia_Solution_Summary_Clear_Title = 2131951984;
    public static int Trenitalia_Solution_Summary_Price_Description = 2131951985;
    public static int Trenitalia_Solution_Summary_Title = 2131951986;
    public static int Trenitalia_Solution_Title = 2131951987;
    public static int Trenitalia_Solutions_Forward_Subtitle = 2131951988;
    public static int Trenitalia_Solutions_Forward_Title = 2131951989;
    public static int Trenitalia_Solutions_Return_Title = 2131951990;
    public static int Trenitalia_Title = 2131951991;
    /**
     * The Utils_ entries are general-purpose words used across features. They run from 2131951992
     * (Utils_Active) to 2131952008 (Utils_Yes), seventeen consecutive values.
     */
    public static int Utils_Active = 2131951992;
    public static int Utils_Add = 2131951993;
    public static int Utils_Buy = 2131951994;
    public static int Utils_Cancel = 2131951995;
    public static int Utils_Confirm = 2131951996;
    public static int Utils_Connect = 2131951997;
    public static int Utils_Continue = 2131951998;
    public static int Utils_Delete = 2131951999;
    public static int Utils_Disable = 2131952000;
    public static int Utils_Edit = 2131952001;
    public static int Utils_Enable = 2131952002;
    public static int Utils_Loading = 2131952003;
    public static int Utils_Next = 2131952004;
    public static int Utils_No = 2131952005;
    public static int Utils_Ok = 2131952006;
    public static int Utils_Rename = 2131952007;
    public static int Utils_Yes = 2131952008;
    public static int Wallet_EmptyData_LongDescription_NoTickets = 2131952009;
    public static int Wallet_EmptyData_ShortDescription_NoTickets = 2131952010;
    public static int Wallet_Loading = 2131952011;
    public static int Wallet_Title = 2131952012;
    /**
     * This is the last field of the consecutive run, at 2131952013. From here on values skip, so a
     * field's value can no longer be worked out from its neighbour.
     */
    public static int Wizard_Snackbar_Message = 2131952013;
    /**
     * The lowercase-initial names start here, after every uppercase one, because 'W' (87) sorts
     * before 'a' (97). The first value is 2131952042, which is 29 above Wizard_Snackbar_Message.
     * No field in this class holds any number in between.
     */
    public static int adjust_token = 2131952042;
    public static int app_name = 2131952047;
    public static int com_braze_api_key = 2131952088;
    public static int com_braze_firebase_cloud_messaging_sender_id = 2131952089;
    /**
     * The three corporate_data_ entries take 2131952117 to 2131952119 in a row, but the value
     * before them is 2131952089 and the one after is 2131952123, so any contiguous stretch in this
     * section is short.
     */
    public static int corporate_data_accept = 2131952117;
    public static int corporate_data_description = 2131952118;
    public static int corporate_data_not_accept = 2131952119;
    public static int default_web_client_id = 2131952123;
    /**
     * dt_form_no_items is 2131952140, but the next dt_ entry is 2131952176. Values in this section
     * jump even inside one prefix, so neighbours cannot be computed by adding one.
     */
    public static int dt_form_done_message = 2131952138;
    public static int dt_form_expired_message = 2131952139;
    public static int dt_form_no_items = 2131952140;
    public static int dt_input_form_empty_data = 2131952176;
    public static int dt_notification_hide_action = 2131952178;
    public static int dt_notification_in_app_silent_button = 2131952180;
    public static int dt_notification_in_app_title = 2131952181;
    public static int dt_notification_ticket_expired = 2131952183;
    public static int dt_passengers_form_empty_data = 2131952184;
    public static int dt_products_form_empty_data = 2131952185;
    public static int dt_refund_form_empty_data = 2131952186;
    public static int dt_refund_step_message = 2131952187;
    public static int dt_refund_step_title = 2131952188;
    public static int dt_routes_form_empty_data = 2131952189;
    /**
     * dt_solution_form_empty_data comes before dt_solutions_form_empty_data ('_' before 's'). The
     * two differ by one letter, so a caller must use the exact name it needs.
     */
    public static int dt_solution_form_empty_data = 2131952190;
    public static int dt_solutions_form_empty_data = 2131952191;
    public static int dt_solutions_form_filter_title = 2131952192;
    public static int dt_solutions_form_toolbar_filter_button = 2131952193;
    /**
     * The error_ entries each give one value per failure case. Most run one after another, but the
     * value after error_generic_message (2131952252) is 2131952254, so 2131952253 belongs to no
     * field here.
     */
    public static int error_action_not_supported_message = 2131952230;
    public static int error_boxoffice_not_found_message = 2131952231;
    public static int error_category_not_found_message = 2131952232;
    public static int error_check_channel_invalid_params_message = 2131952233;
    public static int error_check_channel_not_found_message = 2131952234;
    public static int error_check_not_found_message = 2131952235;
    public static int error_checkin_already_active = 2131952236;
    public static int error_checkin_channel_invalid_params_message = 2131952237;
    public static int error_checkin_channel_not_found_message = 2131952238;
    public static int error_checkin_invalid_input = 2131952239;
    public static int error_checkin_no_credit = 2131952240;
    public static int error_checkin_not_found_message = 2131952241;
    public static int error_command_found_message = 2131952242;
    public static int error_company_office_not_found_message = 2131952243;
    public static int error_core_not_initialized = 2131952244;
    public static int error_db_not_found_message = 2131952245;
    public static int error_db_read_failed_message = 2131952246;
    public static int error_db_transaction_failed_message = 2131952247;
    public static int error_db_write_failed_message = 2131952248;
    /**
     * error_force_logout_message and error_force_update_message come before error_forced_title
     * because '_' (95) sorts before 'd' (100). The shared title therefore appears after both
     * messages.
     */
    public static int error_force_logout_message = 2131952249;
    public static int error_force_update_message = 2131952250;
    public static int error_forced_title = 2131952251;
    public static int error_generic_message = 2131952252;
    public static int error_impossible_reverse_location = 2131952254;
    public static int error_impossible_search_service = 2131952255;
    public static int error_impossible_to_get_location = 2131952256;
    public static int error_internal_error_message = 2131952257;
    public static int error_internal_message = 2131952258;
    public static int error_invalid_params_message = 2131952259;
    public static int error_no_connection_message = 2131952260;
    public static int error_no_ticket_action_found_message = 2131952261;
    public static int error_not_found_message = 2131952262;
    public static int error_operation_renew_invalid = 2131952263;
    public static int error_parse_failed_message = 2131952264;
    public static int error_payChannel_no_paymentMethod_choose_message = 2131952265;
    public static int error_payChannel_not_supported_message = 2131952266;
    public static int error_promocard_not_created = 2131952267;
    public static int error_promocard_not_found = 2131952268;
    public static int error_promocard_not_updated = 2131952269;
    public static int error_promocard_not_valid = 2131952270;
    public static int error_provider_not_found_message = 2131952271;
    public static int error_service_not_found_message = 2131952272;
    public static int error_shop_item_not_found_message = 2131952273;
    public static int error_shop_not_found_message = 2131952274;
    public static int error_shop_page_not_found_message = 2131952275;
    public static int error_shop_section_not_found_message = 2131952276;
    public static int error_ticket_bundle_not_found_message = 2131952277;
    public static int error_ticket_carnet_expired_message = 2131952278;
    public static int error_ticket_duration_expired_message = 2131952279;
    public static int error_ticket_exist_message = 2131952280;
    public static int error_ticket_expired_message = 2131952281;
    public static int error_ticket_not_found_message = 2131952282;
    public static int error_ticket_sign_fail_message = 2131952283;
    public static int error_too_many_active_tickets_message = 2131952284;
    public static int error_transaction_invalid_message = 2131952285;
    public static int error_transaction_not_billed_message = 2131952286;
    public static int error_transaction_not_created_message = 2131952287;
    public static int error_transaction_not_found_message = 2131952288;
    public static int error_transfer_device_limit_exceeded = 2131952289;
    public static int error_transfer_invalide_code = 2131952290;
    public static int error_transfer_ticket_is_active = 2131952291;
    /**
     * The entries named for senders, keys, application and project IDs, a database URL or a
     * storage bucket hold plain ints, like every other field. No key or address text is stored in
     * this class.
     */
    public static int fcm_sender_id = 2131952300;
    public static int firebase_database_url = 2131952302;
    public static int gcm_defaultSenderId = 2131952306;
    public static int google_api_key = 2131952309;
    public static int google_app_id = 2131952310;
    public static int google_crash_reporting_api_key = 2131952311;
    public static int google_maps_key = 2131952312;
    public static int google_storage_bucket = 2131952313;
    /**
     * The three noti_channel_ entries run consecutively, from 2131952443 to 2131952445. They are
     * then followed by the two number_ entries at 2131952446 and 2131952447.
     */
    public static int noti_channel_general = 2131952443;
    public static int noti_channel_in_vehicle = 2131952444;
    public static int noti_channel_start_stop = 2131952445;
    /**
     * number_three sorts before number_two because 'h' (104) comes before 'w' (119). The order of
     * these fields follows spelling, not the numbers they are named for.
     */
    public static int number_three = 2131952446;
    public static int number_two = 2131952447;
    /**
     * These lowercase payment_with_sms_ names are separate fields from the uppercase
     * Payment_With_SMS_ ones above, with values about 700 higher (for example 2131952460 against
     * 2131951756). Case is part of the name.
     */
    public static int payment_with_sms_cancel_button = 2131952460;
    public static int payment_with_sms_change_method_button = 2131952461;
    public static int payment_with_sms_confirm_button = 2131952462;
    public static int payment_with_sms_send_button = 2131952463;
    /**
     * privacy_Empty_Mondatory_Error comes before privacy_accept because uppercase 'E' (69) sorts
     * ahead of lowercase 'a' (97), even within a lowercase-initial group.
     */
    public static int privacy_Empty_Mondatory_Error = 2131952464;
    public static int privacy_accept = 2131952465;
    public static int privacy_description = 2131952466;
    public static int privacy_not_accept = 2131952467;
    public static int privacy_title = 2131952468;
    public static int project_id = 2131952469;
    /**
     * The scheme_ entries skip a value: scheme_dpt is 2131952495 and scheme_dropticket is
     * 2131952497, so 2131952496 belongs to no field here. scheme_dpt sorts first because 'p' comes
     * before 'r'.
     */
    public static int scheme_applinks = 2131952494;
    public static int scheme_dpt = 2131952495;
    public static int scheme_dropticket = 2131952497;
    public static int scheme_dropticket_applinks = 2131952498;
    public static int start_and_stop_start_button = 2131952525;
    public static int support_number = 2131952528;
    /**
     * url_bollo_auto, like Settings_FaqURL and Settings_PrivacyURL, holds an int rather than the
     * address itself. Its value, 2131952556, is far from the related uppercase
     * Pagamento_Bollo_Auto_Title at 2131951728.
     */
    public static int url_bollo_auto = 2131952556;
    public static int webview_menu = 2131952576;
    /**
     * This is the last and highest value in the class, 2131952577, one above webview_menu. Any
     * field added after it by name order needs a larger value to keep values rising from top to
     * bottom.
     */
    public static int webview_url_activity_not_found_exp = 2131952577;
}
