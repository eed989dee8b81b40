story_hero.png
悟空：机关破了，快走，别让镇元大仙追上来！
