package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dorsato.Status;
import dorsato.entities.Examination;
import dorsato.entities.PersonStudy;
import dorsato.entities.Psychiatr;
import dorsato.entities.forTable.ClientForTableChoise;
import dorsato.entities.forTable.PersonStudyForTable;

import ru.medsoftpro.util.table.TableRow;

/**
 * Класс для представления данных об исследованиях и о назначенных специалистах
 * в табличной форме
 */
public class ExaminationRowsProvider {

    /**
     * Target of refresh; the provider keeps no other reference to it.
     */
    private final Refreshable panel;
    private final Status status;

    /**
     * основной конструктор
     * 
     * @param viewPanel обновляемая панель
     * @param status статус
     */
    public ExaminationRowsProvider(Refreshable viewPanel, Status status) {
        this.panel = viewPanel;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Обновить панель
     * 
     * @param object не используется
     */
    public void restore(Object object) {
        panel.refresh();
    }

    
    /**
     * Получить таблицу врачей-специалистов
     * 
     * @param examination медосмотр
     * @return таблица врачей-специалистов (список)
     */
    public static List<TableRow> getPsychiatristRows(Examination examination) {
        // One row per assigned psychiatrist, in the examination's list order.
        List<TableRow> listTableRow = new ArrayList<>();

        // получить всех назначенных психиатров
        for (Psychiatr p : examination.getListPsychiatr()) {
            ClientForTableChoise client = new ClientForTableChoise(p);
            listTableRow.add(client);
        }

        // вернуть результат
        return listTableRow;
    }

    /**
     * Сортировка PersonStudy по: 1) обязательные/по выбору, 2) имени исследования
     * @param examination медосмотр, исследования которого сортируются
     * @return исследования в сортированном порядке
     */
    private static List<PersonStudy> sortedPersonStudies(Examination examination) {
        
        // Obligatory studies go first, optional ones after; each group is sorted separately.
        List<PersonStudy> listObligat = new ArrayList<>();
        List<PersonStudy> list = new ArrayList<>();
        // разбить исследования на обязательные и необязательные
        for (PersonStudy ps : examination.getListPersonStudy()) {
            // Null entries are dropped and produce no table row.
            if (ps != null) {
                // A missing study or a null obligat flag counts as optional.
                if (ps.getStudy() != null && ps.getStudy().getObligat() != null && ps.getStudy().getObligat()) {
                    listObligat.add(ps);
                } else {
                    list.add(ps);
                }
            }
        }
        
        // отсортировать исследования по имени
        Collections.sort(listObligat, new StudyNameComparator());
        // Every non-null entry must have a study with a non-null name, because the comparator
        // dereferences both. Collections.sort is stable, so names equal ignoring case keep their
        // source order.
        Collections.sort(list, new StudyNameComparator());
        
        // сложить исследования в итоговый сортированный список
        List<PersonStudy> resultList = new ArrayList<>();
        for (PersonStudy ps : listObligat) {
            resultList.add(ps);           
        }
        for (PersonStudy ps : list) {
            resultList.add(ps);           
        }

        return resultList;
    }
    
    
    /**
     * Получить таблицу исследований медосмотра
     * 
     * @param examination медосмотр
     * @return таблица исследований (список)
     */
    public static List<TableRow> getStudyRows(Examination examination) {
        
        List<TableRow> listTableRow = new ArrayList<>();

        // получить все исследования в сортированном порядке
        for (PersonStudy ps : sortedPersonStudies(examination)) {            
            listTableRow.add(new PersonStudyForTable(ps));
        }

        // вернуть результат
        return listTableRow;
    }

    
    /**
     * Raw comparator: anything other than PersonStudy fails the cast.
     */
    final static class StudyNameComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            PersonStudy ps1 = (PersonStudy) o1;
            PersonStudy ps2 = (PersonStudy) o2;
            return ps1.getStudy().getStudy().compareToIgnoreCase(ps2.getStudy().getStudy());
        }
        
    }
}
