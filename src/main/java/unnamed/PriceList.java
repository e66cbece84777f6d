package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import dorsato.entities.Study;

import ru.medsoftpro.util.table.TableRow;

/**
 * Класс прайс-листа
 * Используется при создании и редактировании прайс-листа, хранится в БД в виде кодовой строки
 */
public final class PriceList {

    /**
     * Public and mutable; toCodeString and getRows read it as it is.
     */
    public List<PriceItem> items = new ArrayList<>();

    
    
    /**
     * Static counter shared by all price lists and never reset: the first two rows without an id
     * get 10000000 and 10000001.
     */
    private static int nextTempId = 10000000;
    
    /**
     * Позиция в прайс-листе (услуга, исследование)
     */
    public final class PriceItem {

        
        public String type;     // тип услуги
        String name;            // наименование
        public Integer id = null;    // id в случае исследования (st)
        public Float price;     // цена
        
        public PriceItem(Integer id, String type, String name, Float price) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.price = price;
        }
        
        
        /*
         * разбор из кода для хранения в БД
         */
        public PriceItem(String code) {
            
            // разделение на части
            StringTokenizer st = new StringTokenizer(code, "¬");

            // первый - это тип услуги
            type = st.nextToken();
            
            String nameOrId = st.nextToken();
            String stPrice = st.nextToken();

            // Any type other than sr or st leaves name and id null.
            if (type.equals("sr")) { // специалист (сохраняем его название)
                name = nameOrId;
                
            } else if (type.equals("st")) {  // исследование (найдем его name по id)    
                Study s = ReportHelper.getEntityById(new Study(), Integer.parseInt(nameOrId));
                // An unknown study id leaves name and id null; PriceList(String) then drops the
                // item.
                if (s != null) {
                    name = s.getStudy();
                    id = s.getId();
                }
            }
            
            // "null" is what toCodeString writes for a missing price; any other non-numeric text
            // makes parseFloat throw.
            if (!stPrice.equals("null") && !stPrice.isEmpty()) {
                this.price = Float.parseFloat(stPrice);
            }
        }
        
        @Override
        public String toString() {
            return type + " " + id + " " + name + " " + price;
        }
    }
    
    
    /**
     * Сконструировать прайс-лист из кода БД
     * 
     * @param dbPriceList код, записанный в БД
     */
    public PriceList(String dbPriceList) {
    
        // разберем строку, такую как в БД
        StringTokenizer st = new StringTokenizer(dbPriceList, "¦");

        while(st.hasMoreTokens()) {
            PriceItem pt = new PriceItem(st.nextToken());
            // The price of a study no longer stored is dropped, since its id cannot be written back.
            if (!pt.type.equals("st") || pt.id != null) {
                items.add(pt);
            }
        }
    }
    
    
    /**
     * Сконструировать пустой прайс-лист
     */
    public PriceList() {
    }
    
    
    /**
     * Проверить, что прайс-лист пустой 
     * 
     * @return результат проверки 
     */
    public final boolean isEmpty() {
        return items.isEmpty();
    }
    
    
    public static final class PriceRow extends TableRow {

        private Integer id;
        public Float price;
        
        /**
         * The cell list holds the name at index 0 and the formatted price at index 1; setPrice
         * depends on that order.
         */
        public PriceRow(Integer id, String name, Float price) {
            if (id == null){
                this.id = nextTempId;
                nextTempId++;
            }else{
                this.id = id;
            }
            this.price = price;
            addToList(name);
            addToList(ReportFormatter.formatCurrency(price));
        }
        
        @Override
        public Integer getId() {
            return id;
        }
        
        public final void setPrice(Float price) {
            this.price = price;
            list.set(1, ReportFormatter.formatCurrency(price));
        }
    }
    

    /*
     * получить строки для таблицы прайса
     */
    public final List<TableRow> getRows(String specifiedType) {
        
        List<TableRow> rows = new ArrayList<>();
        
        for (PriceItem pi : items) {
            
            // Exact, case-sensitive match on the type code.
            if(pi.type.equals(specifiedType)){
                rows.add(new PriceRow(pi.id, pi.name, pi.price));
            }
        }
        
        return rows;
    }
    
    
    /**
     * Сформировать код для хранения в БД
     * 
     * @return полученный код
     */
    public final String toCodeString(){
        
        StringBuilder builder = new StringBuilder();

        for (PriceItem pi : items) {         // для каждой строки
            // Specialists are stored by name, so a name must not contain ¬ or ¦. A null price is
            // written as "null".
            if(pi.type.equals("sr")){ // если это специалист - то код без id
                builder.append("sr¬").append(pi.name).append("¬").append(pi.price).append("¦");
            }else{  // если прочее - то с id
                // Reading an st item back parses this id with Integer.parseInt, so an st item must
                // have a non-null id.
                builder.append(pi.type).append("¬").append(pi.id).append("¬").append(pi.price).append("¦");
            }
        }
        
        return builder.toString();
    }
    
    
    /**
     * добавить исследование
     * @param type тип (добавляется только st)
     * @param name наименование
     * @param price цена
     */
    public final void addStudy(String type, String name, Float price) {
      
        // Any type other than st is ignored. There is no duplicate check, so adding the same study
        // twice gives two items.
        if (type.equals("st")) {  // исследование (найдем его по наименованию)
            Study s = ReportHelper.findStudyByName(name);
            if (s != null) {
                items.add(new PriceItem(s.getId(), "st", s.getStudy(), price));
            }
        }
    }

    @Override
    public final String toString() {
        
        final StringBuilder builder = new StringBuilder();

        for (PriceItem pi : items) {         // для каждой строки
            builder.append(pi).append("\n\r");
        }
        
        return builder.toString();

    }

}
