/*
 * Grades a zoo from its animals. refresh scans the entity list, counts EPIC animals and distinct
 * species, scores each count from 0 to 8 against a per-level target read from the proto database,
 * and averages the two scores into an overall rating. The getters and grade-string methods only
 * read those stored floats, mapping them through gradeForRating into index-aligned letter and
 * analytics lists. Before any refresh every rating is 0, which maps to "C-".
 */
package com.meldelix.zooville.game;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.model.VilleData;
import com.meldelix.mobileville.proto.ProtoZooRating;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.zooville.entity.ZooAnimalEntity;

import java.util.ArrayList;
import java.util.List;

public class ZooRating {
    /**
     * Supplies the player levels and the per-category top-grade tables; it is set once, in the
     * constructor.
     */
    private ProtoDatabase _db;
    
    /**
     * Scores from the last refresh: each component is a whole number from 0 to MAX_GRADE held as a
     * float, and the overall score is their average, so it can be a half step such as 5.5.
     */
    float _animalRarityRating;
    float _animalVarietyRating;
    float _overallRating;
    int _overallGradeIndex;

    List<Float> _overallGradeRanges;
    List<Float> _rarityGradeRanges;
    List<Float> _varietyGradeRanges;
    List<Float> _decorationGradeRanges;
    List<Float> _happinessGradeRanges;
    List<Float> _popularityGradeRanges;
    List<Float> _gradeRanges;
    
    /**
     * _gradeStrings and _gradeStatsStrings run parallel to _gradeRanges, so index i in each names
     * the same grade.
     */
    List<String> _gradeStrings;
    List<String> _gradeStatsStrings;
    
    /**
     * Highest score a category can earn; it is also the A+ index in the grade lists.
     */
    private static final byte MAX_GRADE = 8;
    
    /**
     * Picks which stored score getGradeLetterForComponent reads and which localization keys
     * describe that score.
     */
    public enum ZooRatingComponent {
        VARIETY,
        RARITY;
        
        public String getLocalizationTitleKey() {
            String ret = VARIETY == this ? "AnimalVariety" :
                            RARITY == this ? "AnimalRarity" :
                            "AnimalRarity";
            
            return ret;
        }
        
        public String getLocalizationDescKey() {
            String ret = VARIETY == this ? "AnimalVarietyDesc" :
                RARITY == this ? "AnimalRarityDesc" :
                "AnimalRarityDesc";

            return ret;
        }
    }
    
    public ZooRating(ProtoDatabase db) {
        _db = db;
        
        // Lower bounds of each grade, from C- up to A+
        _gradeRanges = new ArrayList<Float>();
        _gradeRanges.add(1.7f);
        _gradeRanges.add(2.0f);
        _gradeRanges.add(2.3f);
        _gradeRanges.add(2.7f);
        _gradeRanges.add(3.0f);
        _gradeRanges.add(3.3f);
        _gradeRanges.add(3.7f);
        _gradeRanges.add(4.0f);
        _gradeRanges.add(4.3f);
        
        _gradeStrings = new ArrayList<String>();
        _gradeStrings.add("C-");
        _gradeStrings.add("C");
        _gradeStrings.add("C+");
        _gradeStrings.add("B-");
        _gradeStrings.add("B");
        _gradeStrings.add("B+");
        _gradeStrings.add("A-");
        _gradeStrings.add("A");
        _gradeStrings.add("A+");
        
        _gradeStatsStrings = new ArrayList<String>();
        _gradeStatsStrings.add("ZooGrade_C_Minus");
        _gradeStatsStrings.add("ZooGrade_C");
        _gradeStatsStrings.add("ZooGrade_C_Plus");
        _gradeStatsStrings.add("ZooGrade_B_Minus");
        _gradeStatsStrings.add("ZooGrade_B");
        _gradeStatsStrings.add("ZooGrade_B_Plus");
        _gradeStatsStrings.add("ZooGrade_A_Minus");
        _gradeStatsStrings.add("ZooGrade_A");
        _gradeStatsStrings.add("ZooGrade_A_Plus");
    }
    
    /**
     * Counts each EPIC animal toward rarity, so duplicates count, but each species only once
     * toward variety, using playerSpecies indexed by species ordinal as a seen flag. Example: two
     * EPIC animals of one species plus one common animal of another give a rarity count of 2 and a
     * variety count of 2.
     */
    public void refresh(VilleData game, EntityList entities) {
        int[] playerSpecies = new int[EntitySubAnimalType.values().length];
        
        int numRareInZoo = 0;
        int numSpeciesInZoo = 0;
        
        for (int i = entities.size() - 1; i >= 0; i--) {
            BaseEntity e = entities.get(i);
            
            if (e instanceof ZooAnimalEntity) {
                ZooAnimalEntity animal = null;
                
                try {
                    animal = (ZooAnimalEntity)e;
                } catch (ClassCastException cce) {
                    continue;
                }
                
                EntityRarityType animalType = animal.getProtoEntity().getRarity();
                
                if (EntityRarityType.EPIC == animalType) {
                    numRareInZoo++;
                }
                EntitySubAnimalType speciesType = animal.getProtoEntity().getSubAnimalType();
                
                int index = speciesType.ordinal();
                // Only the first animal of a species increments numSpeciesInZoo, because its slot
                // then becomes 1.
                if (playerSpecies[index] == 0) {
                    playerSpecies[index]++;
                    numSpeciesInZoo++;
                }
            }
        }
       
        // The category strings must match the names the proto database uses for its zoo-rating
        // tables.
        _animalRarityRating = calculateGradeForCategory(game, numRareInZoo, "rarity");
        _animalVarietyRating = calculateGradeForCategory(game, numSpeciesInZoo, "variety");
        
        // For example, scores of 8 and 3 average to 5.5; any rating of 4.3 or more maps to A+.
        _overallRating = (_animalRarityRating + _animalVarietyRating) / 2.0f;
        _overallGradeIndex = gradeForRating(_overallRating);
    }
    
    public float getAnimalVarietyRating() {
        return _animalVarietyRating;
    }
    
    public float getAnimalRarityRating() {
        return _animalRarityRating;
    }
    
    public float getOverallRating() {
        return _overallRating;
    }
    
    /**
     * Returns the index of the highest bound the rating reaches. The scan starts at the second
     * bound, so anything under 2.0, including 0, lands on index 0 (C-). Example: 2.5 passes 2.0
     * and 2.3 but is under 2.7, so it returns 2 (C+); 3 returns 4 (B).
     */
    public int gradeForRating(float rating) {
        int ret = 0;
        
        if (_gradeRanges != null) {
            for (int i = 1; i < _gradeRanges.size(); i++) {
                if (rating < _gradeRanges.get(i)) {
                    return i - 1;
                }
            }
            
            // Reached only when the rating is at or above the last bound, 4.3.
            ret = _gradeRanges.size() - 1;
        }
        
        return ret;
    }
    
    /**
     * The target is topGrades at index (level - 1). Meeting or beating it gives MAX_GRADE, and
     * each unit short costs one point, floored at 0. Example: a target of 10 and a count of 7 give
     * diff 3 and a score of 5; a count of 1 gives 0.
     */
    protected int calculateGradeForCategory(VilleData game, int num, String category) {
        final int levelIndex = game.getCurrentLevel(_db.getProtoLevels()) - 1;
        ProtoZooRating _protoRarityRating = _db.getProtoZooRatingsByCategory(category);
        
        int[] ratings = _protoRarityRating._topGrades;
        int maxRating;
        
        // Levels beyond the table use its last entry
        if (levelIndex >= ratings.length) {
            maxRating = ratings[ratings.length - 1];
        } else {
            maxRating = ratings[levelIndex];
        }
        
        final int diff = maxRating - num;
        int grade = 0;
        
        if (diff <= 0) {
            grade = MAX_GRADE;
        }
        else {
            grade = Math.max(MAX_GRADE - diff, 0);
        }
        
        return grade;
    }
    
    public int overallGradeIndex() {
        return _overallGradeIndex;
    }
    
    /**
     * An unmatched type, which here can only be null, keeps index 0 and returns "C-".
     */
    public String getGradeLetterForComponent(ZooRatingComponent type) {
        int gradeIndex = 0;
        
        if (type == ZooRatingComponent.VARIETY) {
            gradeIndex = gradeForRating(_animalVarietyRating);
        } else if (type == ZooRatingComponent.RARITY) {
            gradeIndex = gradeForRating(_animalRarityRating);
        }
        
        return stringForGrade(gradeIndex);
    }
    
    public String getGradeLetterForOverallRating() {
        return stringForGrade(gradeForRating(_overallRating));
    }
    
    /**
     * An index outside the nine grades returns null instead of throwing.
     */
    public String stringForGrade(int grade) {
        String ret = null;
        
        if (grade >= 0 && grade < _gradeStrings.size()) {
            ret = _gradeStrings.get(grade);
        }
        
        return ret;
    }
    
    public String getStatsStringForOverallRating() {
        return statsStringForGrade(gradeForRating(_overallRating));
    }
    
    public String getStatsStringForRarityRating() {
        return statsStringForGrade(gradeForRating(_animalRarityRating));
    }
    
    public String getStatsStringForVarityRating() {
        return statsStringForGrade(gradeForRating(_animalVarietyRating));
    }
    
    /**
     * Same bounds check as stringForGrade, but over the analytics labels.
     */
    private String statsStringForGrade(int grade) {
        String ret = null;
        
        if (grade >= 0 && grade < _gradeStatsStrings.size()) {
            ret = _gradeStatsStrings.get(grade);
        }
        
        return ret;
    }
}
