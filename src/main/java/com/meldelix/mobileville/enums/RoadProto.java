/*
 * Catalogues road tile prototypes and converts a road tile's proto id plus a four-bit neighbour
 * mask into the proto id of the right-shaped piece of the same material. Each enum constant pairs
 * a RoadType, a RoadPlacement and an integer proto id. Each of the twelve road types handled here
 * has a sixteen-entry table of its own constants, indexed by the mask. A static block runs once
 * when the enum class initialises and registers every constant's proto id in a SparseArray that
 * points at its type's table. getProtoIdForNeighbourMask finds the table through the incoming id
 * and returns the id stored at the mask's slot, so the result depends only on material and mask.
 * Ids that were never registered come back unchanged.
 */
package com.meldelix.mobileville.enums;

import android.util.SparseArray;

/**
 * Constants come in blocks of fifteen per material: two straights, a plus, four turns, four
 * junctions and four end pieces. NUM_ROADS closes the list with id 0 and type PLAIN. The static
 * block walks values(), so every constant declared here, NUM_ROADS included, ends up registered in
 * the lookup map.
 */
public enum RoadProto {

    // ********************************
    // PLAIN ROADS

    PLAIN_STRAIGHT  ( RoadType.PLAIN,    RoadPlacement.STRAIGHT,     311000 ),
    /**
     * Each constant passes its material, its shape and its proto id to the constructor. The id is
     * the number getProtoIdForNeighbourMask receives and returns, so editing a number here changes
     * what callers get back. In each type's table this shape fills slot 1001 (9).
     */
    PLAIN_STRAIGHT_2( RoadType.PLAIN,    RoadPlacement.STRAIGHT_2,   311001 ),
    /**
     * Fills slot 1111 (15), the only mask with all four neighbour bits set.
     */
    PLAIN_PLUS      ( RoadType.PLAIN,    RoadPlacement.PLUS,         311002 ),
    /**
     * Fills slot 1100 (12); the other turns take the remaining adjacent-bit pairs 0011, 1010 and
     * 0101.
     */
    PLAIN_TURN_1    ( RoadType.PLAIN,    RoadPlacement.TURN_1,       311003 ),
    /**
     * Fills slot 0011 (3).
     */
    PLAIN_TURN_2    ( RoadType.PLAIN,    RoadPlacement.TURN_2,       311004 ),
    /**
     * Fills slot 1010 (10).
     */
    PLAIN_TURN_3    ( RoadType.PLAIN,    RoadPlacement.TURN_3,       311005 ),
    /**
     * Fills slot 0101 (5).
     */
    PLAIN_TURN_4    ( RoadType.PLAIN,    RoadPlacement.TURN_4,       311006 ),
    /**
     * Junctions fill the four three-bit masks; this one takes 1101 (13), the mask missing bit
     * value 2.
     */
    PLAIN_JUNCTION_1( RoadType.PLAIN,    RoadPlacement.JUNCTION_1,   311007 ),
    /**
     * Fills slot 1110 (14), missing bit value 1.
     */
    PLAIN_JUNCTION_2( RoadType.PLAIN,    RoadPlacement.JUNCTION_2,   311008 ),
    /**
     * Fills slot 1011 (11), missing bit value 4.
     */
    PLAIN_JUNCTION_3( RoadType.PLAIN,    RoadPlacement.JUNCTION_3,   311009 ),
    /**
     * Fills slot 0111 (7), missing bit value 8.
     */
    PLAIN_JUNCTION_4( RoadType.PLAIN,    RoadPlacement.JUNCTION_4,   311010 ),

    /**
     * End pieces use ids 311065 to 311068, a separate range from the other plain ids 311000 to
     * 311010. This one fills single-bit slot 0100 (4).
     */
    PLAIN_END_NORTH ( RoadType.PLAIN,    RoadPlacement.END_NORTH,    311065 ),
    /**
     * Fills single-bit slot 0010 (2).
     */
    PLAIN_END_SOUTH ( RoadType.PLAIN,    RoadPlacement.END_SOUTH,    311066 ),
    /**
     * Fills single-bit slot 1000 (8).
     */
    PLAIN_END_EAST  ( RoadType.PLAIN,    RoadPlacement.END_EAST,     311067 ),
    /**
     * Fills single-bit slot 0001 (1).
     */
    PLAIN_END_WEST  ( RoadType.PLAIN,    RoadPlacement.END_WEST,     311068 ),

    // ********************************
    // STONE ROADS

    STONE_STRAIGHT  ( RoadType.STONE,   RoadPlacement.STRAIGHT,     311013 ),
    /**
     * Stone repeats the plain shapes in the same order, with ids 311013 to 311023 and end ids
     * 311069 to 311072. Each shape takes the same mask slot in the stone table as its plain
     * counterpart.
     */
    STONE_STRAIGHT_2( RoadType.STONE,   RoadPlacement.STRAIGHT_2,   311014 ),
    STONE_PLUS      ( RoadType.STONE,   RoadPlacement.PLUS,         311015 ),
    STONE_TURN_1    ( RoadType.STONE,   RoadPlacement.TURN_1,       311016 ),
    STONE_TURN_2    ( RoadType.STONE,   RoadPlacement.TURN_2,       311017 ),
    STONE_TURN_3    ( RoadType.STONE,   RoadPlacement.TURN_3,       311018 ),
    STONE_TURN_4    ( RoadType.STONE,   RoadPlacement.TURN_4,       311019 ),
    STONE_JUNCTION_1( RoadType.STONE,   RoadPlacement.JUNCTION_1,   311020 ),
    STONE_JUNCTION_2( RoadType.STONE,   RoadPlacement.JUNCTION_2,   311021 ),
    STONE_JUNCTION_3( RoadType.STONE,   RoadPlacement.JUNCTION_3,   311022 ),
    STONE_JUNCTION_4( RoadType.STONE,   RoadPlacement.JUNCTION_4,   311023 ),

    /**
     * Stone end ids follow directly after the plain end ids.
     */
    STONE_END_NORTH ( RoadType.STONE,   RoadPlacement.END_NORTH,    311069 ),
    STONE_END_SOUTH ( RoadType.STONE,   RoadPlacement.END_SOUTH,    311070 ),
    STONE_END_EAST  ( RoadType.STONE,   RoadPlacement.END_EAST,     311071 ),
    STONE_END_WEST  ( RoadType.STONE,   RoadPlacement.END_WEST,     311072 ),

    // ********************************
    // DIRT ROADS

    DIRT_STRAIGHT   ( RoadType.DIRT,     RoadPlacement.STRAIGHT,    311026 ),
    /**
     * Dirt shapes use ids 311026 to 311036, and the dirt ends use 311073 to 311076. Slots follow
     * the same layout as the plain table.
     */
    DIRT_STRAIGHT_2 ( RoadType.DIRT,     RoadPlacement.STRAIGHT_2,  311027 ),
    DIRT_PLUS       ( RoadType.DIRT,     RoadPlacement.PLUS,        311028 ),
    DIRT_TURN_1     ( RoadType.DIRT,     RoadPlacement.TURN_1,      311029 ),
    DIRT_TURN_2     ( RoadType.DIRT,     RoadPlacement.TURN_2,      311030 ),
    DIRT_TURN_3     ( RoadType.DIRT,     RoadPlacement.TURN_3,      311031 ),
    DIRT_TURN_4     ( RoadType.DIRT,     RoadPlacement.TURN_4,      311032 ),
    DIRT_JUNCTION_1 ( RoadType.DIRT,     RoadPlacement.JUNCTION_1,  311033 ),
    DIRT_JUNCTION_2 ( RoadType.DIRT,     RoadPlacement.JUNCTION_2,  311034 ),
    DIRT_JUNCTION_3 ( RoadType.DIRT,     RoadPlacement.JUNCTION_3,  311035 ),
    DIRT_JUNCTION_4 ( RoadType.DIRT,     RoadPlacement.JUNCTION_4,  311036 ),

    /**
     * Dirt end ids continue the end-piece range after stone.
     */
    DIRT_END_NORTH  ( RoadType.DIRT,     RoadPlacement.END_NORTH,   311073 ),
    DIRT_END_SOUTH  ( RoadType.DIRT,     RoadPlacement.END_SOUTH,   311074 ),
    DIRT_END_EAST   ( RoadType.DIRT,     RoadPlacement.END_EAST,    311075 ),
    DIRT_END_WEST   ( RoadType.DIRT,     RoadPlacement.END_WEST,    311076 ),

    // ********************************
    // GRAVEL ROADS

    GRAVEL_STRAIGHT   ( RoadType.GRAVEL,    RoadPlacement.STRAIGHT,     311037 ),
    /**
     * Gravel shapes use ids 311037 to 311047. Their end ids, 311081 to 311084, come after the
     * brick end ids rather than after dirt.
     */
    GRAVEL_STRAIGHT_2 ( RoadType.GRAVEL,    RoadPlacement.STRAIGHT_2,   311038 ),
    GRAVEL_PLUS       ( RoadType.GRAVEL,    RoadPlacement.PLUS,         311039 ),
    GRAVEL_TURN_1     ( RoadType.GRAVEL,    RoadPlacement.TURN_1,       311040 ),
    GRAVEL_TURN_2     ( RoadType.GRAVEL,    RoadPlacement.TURN_2,       311041 ),
    GRAVEL_TURN_3     ( RoadType.GRAVEL,    RoadPlacement.TURN_3,       311042 ),
    GRAVEL_TURN_4     ( RoadType.GRAVEL,    RoadPlacement.TURN_4,       311043 ),
    GRAVEL_JUNCTION_1 ( RoadType.GRAVEL,    RoadPlacement.JUNCTION_1,   311044 ),
    GRAVEL_JUNCTION_2 ( RoadType.GRAVEL,    RoadPlacement.JUNCTION_2,   311045 ),
    GRAVEL_JUNCTION_3 ( RoadType.GRAVEL,    RoadPlacement.JUNCTION_3,   311046 ),
    GRAVEL_JUNCTION_4 ( RoadType.GRAVEL,    RoadPlacement.JUNCTION_4,   311047 ),

    /**
     * Gravel end ids sit above the brick end range 311077 to 311080.
     */
    GRAVEL_END_NORTH  ( RoadType.GRAVEL,    RoadPlacement.END_NORTH,    311081 ),
    GRAVEL_END_SOUTH  ( RoadType.GRAVEL,    RoadPlacement.END_SOUTH,    311082 ),
    GRAVEL_END_EAST   ( RoadType.GRAVEL,    RoadPlacement.END_EAST,     311083 ),
    GRAVEL_END_WEST   ( RoadType.GRAVEL,    RoadPlacement.END_WEST,     311084 ),

    // ********************************
    // BRICK ROADS

    BRICK_STRAIGHT    ( RoadType.BRICK,     RoadPlacement.STRAIGHT,     311048 ),
    /**
     * Brick shapes use ids 311048 to 311058, with end ids 311077 to 311080.
     */
    BRICK_STRAIGHT_2  ( RoadType.BRICK,     RoadPlacement.STRAIGHT_2,   311049 ),
    BRICK_PLUS        ( RoadType.BRICK,     RoadPlacement.PLUS,         311050 ),
    BRICK_TURN_1      ( RoadType.BRICK,     RoadPlacement.TURN_1,       311051 ),
    BRICK_TURN_2      ( RoadType.BRICK,     RoadPlacement.TURN_2,       311052 ),
    BRICK_TURN_3      ( RoadType.BRICK,     RoadPlacement.TURN_3,       311053 ),
    BRICK_TURN_4      ( RoadType.BRICK,     RoadPlacement.TURN_4,       311054 ),
    BRICK_JUNCTION_1  ( RoadType.BRICK,     RoadPlacement.JUNCTION_1,   311055 ),
    BRICK_JUNCTION_2  ( RoadType.BRICK,     RoadPlacement.JUNCTION_2,   311056 ),
    BRICK_JUNCTION_3  ( RoadType.BRICK,     RoadPlacement.JUNCTION_3,   311057 ),
    BRICK_JUNCTION_4  ( RoadType.BRICK,     RoadPlacement.JUNCTION_4,   311058 ),

    /**
     * Brick end ids fill the gap between the dirt and gravel end ranges.
     */
    BRICK_END_NORTH   ( RoadType.BRICK,     RoadPlacement.END_NORTH,    311077 ),
    BRICK_END_SOUTH   ( RoadType.BRICK,     RoadPlacement.END_SOUTH,    311078 ),
    BRICK_END_EAST    ( RoadType.BRICK,     RoadPlacement.END_EAST,     311079 ),
    BRICK_END_WEST    ( RoadType.BRICK,     RoadPlacement.END_WEST,     311080 ),


    // ********************************
    // PLAIN ROADS - NO FENCES

    PLAIN_NF_STRAIGHT   ( RoadType.PLAIN_NF,    RoadPlacement.STRAIGHT,     311087 ),
    /**
     * The no-fence variants have their own RoadType values and their own tables. A no-fence id
     * therefore only ever resolves to another no-fence id of the same material. Plain no-fence
     * uses ids 311087 to 311097, with ends 311142 to 311145.
     */
    PLAIN_NF_STRAIGHT_2 ( RoadType.PLAIN_NF,    RoadPlacement.STRAIGHT_2,   311088 ),
    PLAIN_NF_PLUS       ( RoadType.PLAIN_NF,    RoadPlacement.PLUS,         311089 ),
    PLAIN_NF_TURN_1     ( RoadType.PLAIN_NF,    RoadPlacement.TURN_1,       311090 ),
    PLAIN_NF_TURN_2     ( RoadType.PLAIN_NF,    RoadPlacement.TURN_2,       311091 ),
    PLAIN_NF_TURN_3     ( RoadType.PLAIN_NF,    RoadPlacement.TURN_3,       311092 ),
    PLAIN_NF_TURN_4     ( RoadType.PLAIN_NF,    RoadPlacement.TURN_4,       311093 ),
    PLAIN_NF_JUNCTION_1 ( RoadType.PLAIN_NF,    RoadPlacement.JUNCTION_1,   311094 ),
    PLAIN_NF_JUNCTION_2 ( RoadType.PLAIN_NF,    RoadPlacement.JUNCTION_2,   311095 ),
    PLAIN_NF_JUNCTION_3 ( RoadType.PLAIN_NF,    RoadPlacement.JUNCTION_3,   311096 ),
    PLAIN_NF_JUNCTION_4 ( RoadType.PLAIN_NF,    RoadPlacement.JUNCTION_4,   311097 ),

    /**
     * Plain no-fence end ids start the 3111xx end range, after every no-fence non-end id.
     */
    PLAIN_NF_END_NORTH  ( RoadType.PLAIN_NF,    RoadPlacement.END_NORTH,    311142 ),
    PLAIN_NF_END_SOUTH  ( RoadType.PLAIN_NF,    RoadPlacement.END_SOUTH,    311143 ),
    PLAIN_NF_END_EAST   ( RoadType.PLAIN_NF,    RoadPlacement.END_EAST,     311144 ),
    PLAIN_NF_END_WEST   ( RoadType.PLAIN_NF,    RoadPlacement.END_WEST,     311145 ),

    // ********************************
    // STONE ROADS - NO FENCES

    STONE_NF_STRAIGHT   ( RoadType.STONE_NF,    RoadPlacement.STRAIGHT,     311098 ),
    /**
     * Stone no-fence uses ids 311098 to 311108, with ends 311146 to 311149.
     */
    STONE_NF_STRAIGHT_2 ( RoadType.STONE_NF,    RoadPlacement.STRAIGHT_2,   311099 ),
    STONE_NF_PLUS       ( RoadType.STONE_NF,    RoadPlacement.PLUS,         311100 ),
    STONE_NF_TURN_1     ( RoadType.STONE_NF,    RoadPlacement.TURN_1,       311101 ),
    STONE_NF_TURN_2     ( RoadType.STONE_NF,    RoadPlacement.TURN_2,       311102 ),
    STONE_NF_TURN_3     ( RoadType.STONE_NF,    RoadPlacement.TURN_3,       311103 ),
    STONE_NF_TURN_4     ( RoadType.STONE_NF,    RoadPlacement.TURN_4,       311104 ),
    STONE_NF_JUNCTION_1 ( RoadType.STONE_NF,    RoadPlacement.JUNCTION_1,   311105 ),
    STONE_NF_JUNCTION_2 ( RoadType.STONE_NF,    RoadPlacement.JUNCTION_2,   311106 ),
    STONE_NF_JUNCTION_3 ( RoadType.STONE_NF,    RoadPlacement.JUNCTION_3,   311107 ),
    STONE_NF_JUNCTION_4 ( RoadType.STONE_NF,    RoadPlacement.JUNCTION_4,   311108 ),

    STONE_NF_END_NORTH  ( RoadType.STONE_NF,    RoadPlacement.END_NORTH,    311146 ),
    STONE_NF_END_SOUTH  ( RoadType.STONE_NF,    RoadPlacement.END_SOUTH,    311147 ),
    STONE_NF_END_EAST   ( RoadType.STONE_NF,    RoadPlacement.END_EAST,     311148 ),
    STONE_NF_END_WEST   ( RoadType.STONE_NF,    RoadPlacement.END_WEST,     311149 ),

    // ********************************
    // DIRT ROADS - NO FENCES

    DIRT_NF_STRAIGHT    ( RoadType.DIRT_NF,     RoadPlacement.STRAIGHT,    311109 ),
    /**
     * Dirt no-fence uses ids 311109 to 311119, with ends 311150 to 311153.
     */
    DIRT_NF_STRAIGHT_2  ( RoadType.DIRT_NF,     RoadPlacement.STRAIGHT_2,  311110 ),
    DIRT_NF_PLUS        ( RoadType.DIRT_NF,     RoadPlacement.PLUS,        311111 ),
    DIRT_NF_TURN_1      ( RoadType.DIRT_NF,     RoadPlacement.TURN_1,      311112 ),
    DIRT_NF_TURN_2      ( RoadType.DIRT_NF,     RoadPlacement.TURN_2,      311113 ),
    DIRT_NF_TURN_3      ( RoadType.DIRT_NF,     RoadPlacement.TURN_3,      311114 ),
    DIRT_NF_TURN_4      ( RoadType.DIRT_NF,     RoadPlacement.TURN_4,      311115 ),
    DIRT_NF_JUNCTION_1  ( RoadType.DIRT_NF,     RoadPlacement.JUNCTION_1,  311116 ),
    DIRT_NF_JUNCTION_2  ( RoadType.DIRT_NF,     RoadPlacement.JUNCTION_2,  311117 ),
    DIRT_NF_JUNCTION_3  ( RoadType.DIRT_NF,     RoadPlacement.JUNCTION_3,  311118 ),
    DIRT_NF_JUNCTION_4  ( RoadType.DIRT_NF,     RoadPlacement.JUNCTION_4,  311119 ),

    DIRT_NF_END_NORTH   ( RoadType.DIRT_NF,     RoadPlacement.END_NORTH,   311150 ),
    DIRT_NF_END_SOUTH   ( RoadType.DIRT_NF,     RoadPlacement.END_SOUTH,   311151 ),
    DIRT_NF_END_EAST    ( RoadType.DIRT_NF,     RoadPlacement.END_EAST,    311152 ),
    DIRT_NF_END_WEST    ( RoadType.DIRT_NF,     RoadPlacement.END_WEST,    311153 ),

    // ********************************
    // GRAVEL ROADS - NO FENCES

    GRAVEL_NF_STRAIGHT   ( RoadType.GRAVEL_NF,    RoadPlacement.STRAIGHT,     311120 ),
    /**
     * Gravel no-fence uses ids 311120 to 311130. Its ends, 311158 to 311161, come after the brick
     * no-fence ends.
     */
    GRAVEL_NF_STRAIGHT_2 ( RoadType.GRAVEL_NF,    RoadPlacement.STRAIGHT_2,   311121 ),
    GRAVEL_NF_PLUS       ( RoadType.GRAVEL_NF,    RoadPlacement.PLUS,         311122 ),
    GRAVEL_NF_TURN_1     ( RoadType.GRAVEL_NF,    RoadPlacement.TURN_1,       311123 ),
    GRAVEL_NF_TURN_2     ( RoadType.GRAVEL_NF,    RoadPlacement.TURN_2,       311124 ),
    GRAVEL_NF_TURN_3     ( RoadType.GRAVEL_NF,    RoadPlacement.TURN_3,       311125 ),
    GRAVEL_NF_TURN_4     ( RoadType.GRAVEL_NF,    RoadPlacement.TURN_4,       311126 ),
    GRAVEL_NF_JUNCTION_1 ( RoadType.GRAVEL_NF,    RoadPlacement.JUNCTION_1,   311127 ),
    GRAVEL_NF_JUNCTION_2 ( RoadType.GRAVEL_NF,    RoadPlacement.JUNCTION_2,   311128 ),
    GRAVEL_NF_JUNCTION_3 ( RoadType.GRAVEL_NF,    RoadPlacement.JUNCTION_3,   311129 ),
    GRAVEL_NF_JUNCTION_4 ( RoadType.GRAVEL_NF,    RoadPlacement.JUNCTION_4,   311130 ),

    GRAVEL_NF_END_NORTH  ( RoadType.GRAVEL_NF,    RoadPlacement.END_NORTH,    311158 ),
    GRAVEL_NF_END_SOUTH  ( RoadType.GRAVEL_NF,    RoadPlacement.END_SOUTH,    311159 ),
    GRAVEL_NF_END_EAST   ( RoadType.GRAVEL_NF,    RoadPlacement.END_EAST,     311160 ),
    GRAVEL_NF_END_WEST   ( RoadType.GRAVEL_NF,    RoadPlacement.END_WEST,     311161 ),

    // ********************************
    // BRICK ROADS - NO FENCES

    BRICK_NF_STRAIGHT    ( RoadType.BRICK_NF,     RoadPlacement.STRAIGHT,     311131 ),
    /**
     * Brick no-fence uses ids 311131 to 311141, with ends 311154 to 311157.
     */
    BRICK_NF_STRAIGHT_2  ( RoadType.BRICK_NF,     RoadPlacement.STRAIGHT_2,   311132 ),
    BRICK_NF_PLUS        ( RoadType.BRICK_NF,     RoadPlacement.PLUS,         311133 ),
    BRICK_NF_TURN_1      ( RoadType.BRICK_NF,     RoadPlacement.TURN_1,       311134 ),
    BRICK_NF_TURN_2      ( RoadType.BRICK_NF,     RoadPlacement.TURN_2,       311135 ),
    BRICK_NF_TURN_3      ( RoadType.BRICK_NF,     RoadPlacement.TURN_3,       311136 ),
    BRICK_NF_TURN_4      ( RoadType.BRICK_NF,     RoadPlacement.TURN_4,       311137 ),
    BRICK_NF_JUNCTION_1  ( RoadType.BRICK_NF,     RoadPlacement.JUNCTION_1,   311138 ),
    BRICK_NF_JUNCTION_2  ( RoadType.BRICK_NF,     RoadPlacement.JUNCTION_2,   311139 ),
    BRICK_NF_JUNCTION_3  ( RoadType.BRICK_NF,     RoadPlacement.JUNCTION_3,   311140 ),
    BRICK_NF_JUNCTION_4  ( RoadType.BRICK_NF,     RoadPlacement.JUNCTION_4,   311141 ),

    BRICK_NF_END_NORTH   ( RoadType.BRICK_NF,     RoadPlacement.END_NORTH,    311154 ),
    BRICK_NF_END_SOUTH   ( RoadType.BRICK_NF,     RoadPlacement.END_SOUTH,    311155 ),
    BRICK_NF_END_EAST    ( RoadType.BRICK_NF,     RoadPlacement.END_EAST,     311156 ),
    BRICK_NF_END_WEST    ( RoadType.BRICK_NF,     RoadPlacement.END_WEST,     311157 ),

    // ********************************
    // HOLIDAY ROADS

    HOLIDAY_STRAIGHT   ( RoadType.HOLIDAY,  RoadPlacement.STRAIGHT,     311168 ),
    /**
     * Holiday shapes use ids 311168 to 311178. The holiday block has no end ids of its own.
     */
    HOLIDAY_STRAIGHT_2 ( RoadType.HOLIDAY,  RoadPlacement.STRAIGHT_2,   311169 ),
    HOLIDAY_PLUS       ( RoadType.HOLIDAY,  RoadPlacement.PLUS,         311170 ),
    HOLIDAY_TURN_1     ( RoadType.HOLIDAY,  RoadPlacement.TURN_1,       311171 ),
    HOLIDAY_TURN_2     ( RoadType.HOLIDAY,  RoadPlacement.TURN_2,       311172 ),
    HOLIDAY_TURN_3     ( RoadType.HOLIDAY,  RoadPlacement.TURN_3,       311173 ),
    HOLIDAY_TURN_4     ( RoadType.HOLIDAY,  RoadPlacement.TURN_4,       311174 ),
    HOLIDAY_JUNCTION_1 ( RoadType.HOLIDAY,  RoadPlacement.JUNCTION_1,   311175 ),
    HOLIDAY_JUNCTION_2 ( RoadType.HOLIDAY,  RoadPlacement.JUNCTION_2,   311176 ),
    HOLIDAY_JUNCTION_3 ( RoadType.HOLIDAY,  RoadPlacement.JUNCTION_3,   311177 ),
    HOLIDAY_JUNCTION_4 ( RoadType.HOLIDAY,  RoadPlacement.JUNCTION_4,   311178 ),

    /**
     * Holiday north and south ends reuse 311168, the id of HOLIDAY_STRAIGHT. For example, mask
     * 0100 picks HOLIDAY_END_NORTH and returns 311168, the same id as masks 0000 and 0110. When
     * the static block registers this duplicate key, it stores the same holiday table again.
     */
    HOLIDAY_END_NORTH  ( RoadType.HOLIDAY,  RoadPlacement.END_NORTH,    311168 ),
    HOLIDAY_END_SOUTH  ( RoadType.HOLIDAY,  RoadPlacement.END_SOUTH,    311168 ),
    /**
     * East and west ends reuse 311169, the HOLIDAY_STRAIGHT_2 id. For example, mask 1000 returns
     * 311169, just as mask 1001 does.
     */
    HOLIDAY_END_EAST   ( RoadType.HOLIDAY,  RoadPlacement.END_EAST,     311169 ),
    HOLIDAY_END_WEST   ( RoadType.HOLIDAY,  RoadPlacement.END_WEST,     311169 ),

    // ********************************
    // DINO ROADS

    DINO_STRAIGHT   ( RoadType.DINO,    RoadPlacement.STRAIGHT,     311700 ),
    /**
     * Dino shapes use a separate id range, 311700 to 311710.
     */
    DINO_STRAIGHT_2 ( RoadType.DINO,    RoadPlacement.STRAIGHT_2,   311701 ),
    DINO_PLUS       ( RoadType.DINO,    RoadPlacement.PLUS,         311702 ),
    DINO_TURN_1     ( RoadType.DINO,    RoadPlacement.TURN_1,       311703 ),
    DINO_TURN_2     ( RoadType.DINO,    RoadPlacement.TURN_2,       311704 ),
    DINO_TURN_3     ( RoadType.DINO,    RoadPlacement.TURN_3,       311705 ),
    DINO_TURN_4     ( RoadType.DINO,    RoadPlacement.TURN_4,       311706 ),
    DINO_JUNCTION_1 ( RoadType.DINO,    RoadPlacement.JUNCTION_1,   311707 ),
    DINO_JUNCTION_2 ( RoadType.DINO,    RoadPlacement.JUNCTION_2,   311708 ),
    DINO_JUNCTION_3 ( RoadType.DINO,    RoadPlacement.JUNCTION_3,   311709 ),
    DINO_JUNCTION_4 ( RoadType.DINO,    RoadPlacement.JUNCTION_4,   311710 ),

    /**
     * Like the holiday ends, dino north and south ends reuse 311700 (DINO_STRAIGHT). Masks 0010
     * and 0100 therefore return the same id as mask 0110.
     */
    DINO_END_NORTH  ( RoadType.DINO,    RoadPlacement.END_NORTH,    311700 ),
    DINO_END_SOUTH  ( RoadType.DINO,    RoadPlacement.END_SOUTH,    311700 ),
    /**
     * Dino east and west ends reuse 311701 (DINO_STRAIGHT_2), so masks 0001 and 1000 return the
     * same id as mask 1001.
     */
    DINO_END_EAST   ( RoadType.DINO,    RoadPlacement.END_EAST,     311701 ),
    DINO_END_WEST   ( RoadType.DINO,    RoadPlacement.END_WEST,     311701 ),

    // ********************************

    NUM_ROADS       ( RoadType.PLAIN,   RoadPlacement.STRAIGHT,     0 );

    // ********************************

    public final RoadType        _type;
    /**
     * The shape of the piece. Nothing in this enum checks it against the slot the constant fills
     * in its table; the tables alone decide which shape a mask yields.
     */
    public final RoadPlacement   _placement;
    /**
     * Key under which the static block registers this constant's type table, and the value
     * getProtoIdForNeighbourMask returns. It is not unique across constants: the holiday and dino
     * ends repeat straight ids, and NUM_ROADS uses 0.
     */
    public final int             _protoId;

    // ********************************

    RoadProto( RoadType type, RoadPlacement placement, int protoId )
    {
        // Enum constants are built before any static field further down is initialised, so the
        // constructor only stores its three arguments and reaches for none of the tables or the
        // map.
        _type       = type;
        _placement  = placement;
        _protoId    = protoId;
    }

    // *******************************

    private static final RoadProto _plainRoads[] =
    {
        PLAIN_STRAIGHT     ,        // 0000
        PLAIN_END_WEST     ,        // 0001
        PLAIN_END_SOUTH    ,        // 0010
        PLAIN_TURN_2       ,        // 0011
        PLAIN_END_NORTH    ,        // 0100
        PLAIN_TURN_4       ,        // 0101
        PLAIN_STRAIGHT     ,        // 0110
        PLAIN_JUNCTION_4   ,        // 0111
        PLAIN_END_EAST     ,        // 1000
        PLAIN_STRAIGHT_2   ,        // 1001
        PLAIN_TURN_3       ,        // 1010
        PLAIN_JUNCTION_3   ,        // 1011
        PLAIN_TURN_1       ,        // 1100
        PLAIN_JUNCTION_1   ,        // 1101
        PLAIN_JUNCTION_2   ,        // 1110
        PLAIN_PLUS

    }; // End of get routes for plain roads

    // *******************************

    private static final RoadProto _stoneRoads[] =
    {
        STONE_STRAIGHT     ,        // 0000
        STONE_END_WEST     ,        // 0001
        STONE_END_SOUTH    ,        // 0010
        STONE_TURN_2       ,        // 0011
        STONE_END_NORTH    ,        // 0100
        STONE_TURN_4       ,        // 0101
        STONE_STRAIGHT     ,        // 0110
        STONE_JUNCTION_4   ,        // 0111
        STONE_END_EAST     ,        // 1000
        STONE_STRAIGHT_2   ,        // 1001
        STONE_TURN_3       ,        // 1010
        STONE_JUNCTION_3   ,        // 1011
        STONE_TURN_1       ,        // 1100
        STONE_JUNCTION_1   ,        // 1101
        STONE_JUNCTION_2   ,        // 1110
        STONE_PLUS

    }; // End of get routes for stones roads

    // *******************************

    private static final RoadProto _dirtRoads[] =
    {
        DIRT_STRAIGHT     ,        // 0000
        DIRT_END_WEST     ,        // 0001
        DIRT_END_SOUTH    ,        // 0010
        DIRT_TURN_2       ,        // 0011
        DIRT_END_NORTH    ,        // 0100
        DIRT_TURN_4       ,        // 0101
        DIRT_STRAIGHT     ,        // 0110
        DIRT_JUNCTION_4   ,        // 0111
        DIRT_END_EAST     ,        // 1000
        DIRT_STRAIGHT_2   ,        // 1001
        DIRT_TURN_3       ,        // 1010
        DIRT_JUNCTION_3   ,        // 1011
        DIRT_TURN_1       ,        // 1100
        DIRT_JUNCTION_1   ,        // 1101
        DIRT_JUNCTION_2   ,        // 1110
        DIRT_PLUS

    }; // End of get routes for dirt roads

    // *******************************

    private static final RoadProto _gravelRoads[] =
    {
            GRAVEL_STRAIGHT     ,        // 0000
            GRAVEL_END_WEST     ,        // 0001
            GRAVEL_END_SOUTH    ,        // 0010
            GRAVEL_TURN_2       ,        // 0011
            GRAVEL_END_NORTH    ,        // 0100
            GRAVEL_TURN_4       ,        // 0101
            GRAVEL_STRAIGHT     ,        // 0110
            GRAVEL_JUNCTION_4   ,        // 0111
            GRAVEL_END_EAST     ,        // 1000
            GRAVEL_STRAIGHT_2   ,        // 1001
            GRAVEL_TURN_3       ,        // 1010
            GRAVEL_JUNCTION_3   ,        // 1011
            GRAVEL_TURN_1       ,        // 1100
            GRAVEL_JUNCTION_1   ,        // 1101
            GRAVEL_JUNCTION_2   ,        // 1110
            GRAVEL_PLUS

    }; // End of get routes for gravel roads

    // *******************************

    private static final RoadProto _brickRoads[] =
    {
            BRICK_STRAIGHT     ,        // 0000
            BRICK_END_WEST     ,        // 0001
            BRICK_END_SOUTH    ,        // 0010
            BRICK_TURN_2       ,        // 0011
            BRICK_END_NORTH    ,        // 0100
            BRICK_TURN_4       ,        // 0101
            BRICK_STRAIGHT     ,        // 0110
            BRICK_JUNCTION_4   ,        // 0111
            BRICK_END_EAST     ,        // 1000
            BRICK_STRAIGHT_2   ,        // 1001
            BRICK_TURN_3       ,        // 1010
            BRICK_JUNCTION_3   ,        // 1011
            BRICK_TURN_1       ,        // 1100
            BRICK_JUNCTION_1   ,        // 1101
            BRICK_JUNCTION_2   ,        // 1110
            BRICK_PLUS

    }; // End of get routes for brick roads

    // ********************************

    private static final RoadProto _plainNfRoads[] =
    {
            PLAIN_NF_STRAIGHT     ,        // 0000
            PLAIN_NF_END_WEST     ,        // 0001
            PLAIN_NF_END_SOUTH    ,        // 0010
            PLAIN_NF_TURN_2       ,        // 0011
            PLAIN_NF_END_NORTH    ,        // 0100
            PLAIN_NF_TURN_4       ,        // 0101
            PLAIN_NF_STRAIGHT     ,        // 0110
            PLAIN_NF_JUNCTION_4   ,        // 0111
            PLAIN_NF_END_EAST     ,        // 1000
            PLAIN_NF_STRAIGHT_2   ,        // 1001
            PLAIN_NF_TURN_3       ,        // 1010
            PLAIN_NF_JUNCTION_3   ,        // 1011
            PLAIN_NF_TURN_1       ,        // 1100
            PLAIN_NF_JUNCTION_1   ,        // 1101
            PLAIN_NF_JUNCTION_2   ,        // 1110
            PLAIN_NF_PLUS

    }; // End of get routes for plain_nf roads

    // *******************************

    private static final RoadProto _stoneNfRoads[] =
    {
            STONE_NF_STRAIGHT     ,        // 0000
            STONE_NF_END_WEST     ,        // 0001
            STONE_NF_END_SOUTH    ,        // 0010
            STONE_NF_TURN_2       ,        // 0011
            STONE_NF_END_NORTH    ,        // 0100
            STONE_NF_TURN_4       ,        // 0101
            STONE_NF_STRAIGHT     ,        // 0110
            STONE_NF_JUNCTION_4   ,        // 0111
            STONE_NF_END_EAST     ,        // 1000
            STONE_NF_STRAIGHT_2   ,        // 1001
            STONE_NF_TURN_3       ,        // 1010
            STONE_NF_JUNCTION_3   ,        // 1011
            STONE_NF_TURN_1       ,        // 1100
            STONE_NF_JUNCTION_1   ,        // 1101
            STONE_NF_JUNCTION_2   ,        // 1110
            STONE_NF_PLUS

    }; // End of get routes for stone_nf roads

    // *******************************

    private static final RoadProto _dirtNfRoads[] =
    {
            DIRT_NF_STRAIGHT     ,        // 0000
            DIRT_NF_END_WEST     ,        // 0001
            DIRT_NF_END_SOUTH    ,        // 0010
            DIRT_NF_TURN_2       ,        // 0011
            DIRT_NF_END_NORTH    ,        // 0100
            DIRT_NF_TURN_4       ,        // 0101
            DIRT_NF_STRAIGHT     ,        // 0110
            DIRT_NF_JUNCTION_4   ,        // 0111
            DIRT_NF_END_EAST     ,        // 1000
            DIRT_NF_STRAIGHT_2   ,        // 1001
            DIRT_NF_TURN_3       ,        // 1010
            DIRT_NF_JUNCTION_3   ,        // 1011
            DIRT_NF_TURN_1       ,        // 1100
            DIRT_NF_JUNCTION_1   ,        // 1101
            DIRT_NF_JUNCTION_2   ,        // 1110
            DIRT_NF_PLUS

    }; // End of get routes for dirt_nf roads

    // *******************************

    private static final RoadProto _gravelNfRoads[] =
    {
            GRAVEL_NF_STRAIGHT     ,        // 0000
            GRAVEL_NF_END_WEST     ,        // 0001
            GRAVEL_NF_END_SOUTH    ,        // 0010
            GRAVEL_NF_TURN_2       ,        // 0011
            GRAVEL_NF_END_NORTH    ,        // 0100
            GRAVEL_NF_TURN_4       ,        // 0101
            GRAVEL_NF_STRAIGHT     ,        // 0110
            GRAVEL_NF_JUNCTION_4   ,        // 0111
            GRAVEL_NF_END_EAST     ,        // 1000
            GRAVEL_NF_STRAIGHT_2   ,        // 1001
            GRAVEL_NF_TURN_3       ,        // 1010
            GRAVEL_NF_JUNCTION_3   ,        // 1011
            GRAVEL_NF_TURN_1       ,        // 1100
            GRAVEL_NF_JUNCTION_1   ,        // 1101
            GRAVEL_NF_JUNCTION_2   ,        // 1110
            GRAVEL_NF_PLUS

    }; // End of get routes for gravel_nf roads

    // *******************************

    private static final RoadProto _brickNfRoads[] =
    {
            BRICK_NF_STRAIGHT     ,        // 0000
            BRICK_NF_END_WEST     ,        // 0001
            BRICK_NF_END_SOUTH    ,        // 0010
            BRICK_NF_TURN_2       ,        // 0011
            BRICK_NF_END_NORTH    ,        // 0100
            BRICK_NF_TURN_4       ,        // 0101
            BRICK_NF_STRAIGHT     ,        // 0110
            BRICK_NF_JUNCTION_4   ,        // 0111
            BRICK_NF_END_EAST     ,        // 1000
            BRICK_NF_STRAIGHT_2   ,        // 1001
            BRICK_NF_TURN_3       ,        // 1010
            BRICK_NF_JUNCTION_3   ,        // 1011
            BRICK_NF_TURN_1       ,        // 1100
            BRICK_NF_JUNCTION_1   ,        // 1101
            BRICK_NF_JUNCTION_2   ,        // 1110
            BRICK_NF_PLUS

    }; // End of get routes for brick_nf roads

    // *******************************

    private static final RoadProto _holidayRoads[] =
    {
            HOLIDAY_STRAIGHT     ,        // 0000
            HOLIDAY_END_WEST     ,        // 0001
            HOLIDAY_END_SOUTH    ,        // 0010
            HOLIDAY_TURN_2       ,        // 0011
            HOLIDAY_END_NORTH    ,        // 0100
            HOLIDAY_TURN_4       ,        // 0101
            HOLIDAY_STRAIGHT     ,        // 0110
            HOLIDAY_JUNCTION_4   ,        // 0111
            HOLIDAY_END_EAST     ,        // 1000
            HOLIDAY_STRAIGHT_2   ,        // 1001
            HOLIDAY_TURN_3       ,        // 1010
            HOLIDAY_JUNCTION_3   ,        // 1011
            HOLIDAY_TURN_1       ,        // 1100
            HOLIDAY_JUNCTION_1   ,        // 1101
            HOLIDAY_JUNCTION_2   ,        // 1110
            HOLIDAY_PLUS

    }; // End of get routes for holiday roads

    // *******************************

    private static final RoadProto _dinoRoads[] =
    {
            DINO_STRAIGHT     ,        // 0000
            DINO_END_WEST     ,        // 0001
            DINO_END_SOUTH    ,        // 0010
            DINO_TURN_2       ,        // 0011
            DINO_END_NORTH    ,        // 0100
            DINO_TURN_4       ,        // 0101
            DINO_STRAIGHT     ,        // 0110
            DINO_JUNCTION_4   ,        // 0111
            DINO_END_EAST     ,        // 1000
            DINO_STRAIGHT_2   ,        // 1001
            DINO_TURN_3       ,        // 1010
            DINO_JUNCTION_3   ,        // 1011
            DINO_TURN_1       ,        // 1100
            DINO_JUNCTION_1   ,        // 1101
            DINO_JUNCTION_2   ,        // 1110
            DINO_PLUS

    }; // End of get routes for dino roads

    // *******************************
    // *******************************
    // *******************************


    private static SparseArray<RoadProto[]> idToTypeTableMap = new SparseArray<>(values().length);

    /**
     * Static initialisers run in textual order after the constants are created. The sixteen-entry
     * tables and idToTypeTableMap are declared above this block, so they are already filled when
     * it runs; moved above them, this block would find them null.
     */
    static
    {
        // values() includes NUM_ROADS, so id 0 is registered too. Because NUM_ROADS has type
        // PLAIN, id 0 maps to the plain table.
        for (RoadProto e: RoadProto.values())
        {
            // Every branch of the switch below assigns a table, default included, so this null
            // never reaches the put.
            RoadProto[] table = null;

            // Each case pairs a RoadType with the table built from that type's own constants. This
            // pairing keeps a lookup inside one material.
            switch (e._type)
            {
                case PLAIN:
                    table = _plainRoads;
                    break;

                case STONE:
                    table = _stoneRoads;
                    break;

                case DIRT:
                    table = _dirtRoads;
                    break;

                case GRAVEL:
                    table = _gravelRoads;
                    break;

                case BRICK:
                    table = _brickRoads;
                    break;

                case PLAIN_NF:
                    table = _plainNfRoads;
                    break;

                case STONE_NF:
                    table = _stoneNfRoads;
                    break;

                case DIRT_NF:
                    table = _dirtNfRoads;
                    break;

                case GRAVEL_NF:
                    table = _gravelNfRoads;
                    break;

                case BRICK_NF:
                    table = _brickNfRoads;
                    break;

                case HOLIDAY:
                    table = _holidayRoads;
                    break;

                case DINO:
                    table = _dinoRoads;
                    break;

                // Any RoadType value without its own case falls back to the plain table. An id of
                // such a type would then resolve to plain pieces instead of staying unmapped.
                default:
                    table = _plainRoads;
                    break;
            }

            // SparseArray.put replaces any value already stored under the same key. Repeated ids
            // of one type, such as the holiday and dino ends, just store the same table again. If
            // two constants of different types shared an id, the table of whichever came later in
            // values() would remain.
            idToTypeTableMap.put( e._protoId, table );

        }
    }

    /**
     * The caller passes any registered proto id of the wanted material plus a mask whose four bits
     * each stand for one neighbour. The incoming shape is ignored: stone id 311017 (STONE_TURN_2)
     * with mask 15 gives 311015 (STONE_PLUS), and so does 311013 (STONE_STRAIGHT) with mask 15.
     */
    public static int getProtoIdForNeighbourMask(int protoEntityId, int neighbourMask) {
        // get with a null default returns null for an id that no constant registered, and that
        // case is handled below.
        RoadProto[] typeTable = idToTypeTableMap.get( protoEntityId, null );
        // An unregistered id skips the whole lookup and is returned as given. For example, 123
        // with any mask returns 123.
        if( typeTable != null )
        {
            // Accepts only 0 to length − 1, which is 0 to 15 for every table here. Negative or
            // larger masks take the fallback branch instead of throwing
            // ArrayIndexOutOfBoundsException.
            if(neighbourMask < 0 || neighbourMask > (typeTable.length - 1))
            {
                // Slot 0 holds the STRAIGHT piece of the same material. For example, dirt id
                // 311030 with mask 20 returns 311026 (DIRT_STRAIGHT), and a mask of −1 gives the
                // same result.
                protoEntityId = typeTable[0]._protoId;
            }
            else
            {
                // Slot layout shared by all tables: no bits gives STRAIGHT; a single bit gives an
                // end piece; bits 2 and 4 together give STRAIGHT, and bits 1 and 8 together give
                // STRAIGHT_2; the other two-bit pairs give the four turns; three bits give a
                // junction; all four bits give PLUS. For example, 311013 with mask 5 (0101)
                // returns 311019 (STONE_TURN_4).
                protoEntityId = typeTable[neighbourMask]._protoId;
            }
        }
        // Holds either the id taken from the table or, for an unregistered id, the untouched
        // argument.
        return protoEntityId;
    }
}
