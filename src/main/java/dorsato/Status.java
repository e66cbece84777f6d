package dorsato;

/**
 * Enum
 * для обозначения текущего состояния (контроллера), в данный момент находящейся вью,
 * в методах контроллера для получения соответствующего окна.
 *
 */
public enum Status {

    /**
     * Each value names one view state of the controller; NOTHING stands apart from the named
     * views.
     */
    TABLE_REGISTER_EXAMINATION, PANEL_EXAMINATION, NOTHING, PANEL_TOTAL_FORM, TABLE_JOURNAL_EXAMINATION, COMPANY_PANEL
}
